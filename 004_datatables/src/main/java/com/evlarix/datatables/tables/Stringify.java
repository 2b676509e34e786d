/*
 * Turns an object into an array of strings; summary keys must implement it.
 */
package com.evlarix.datatables.tables;

public interface Stringify {
    public String[] stringify();
}
