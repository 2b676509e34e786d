/*
 * Empty common base type shared by the result tables and the combined table.
 */
package com.evlarix.datatables.tables;

public class Table {}
