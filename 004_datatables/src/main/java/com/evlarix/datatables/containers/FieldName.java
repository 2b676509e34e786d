/*
 * Typed string naming a data field; construction delegates entirely to UniqueString.
 */
package com.evlarix.datatables.containers;

public class FieldName extends UniqueString {

    public FieldName(String v) {
        super(v);
    }
}
