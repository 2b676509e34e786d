package com.evlarix.datatables.containers;

import java.util.Objects;

/**
 * A string value with a type of its own; equal only to an instance of the same class holding an
 * equal string, so it can key maps without mixing up different kinds of names.
 */
public class UniqueString {

    private final String value;

    public UniqueString(String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // A null value is allowed: it hashes to 0 and equals another instance holding null.
        return Objects.hashCode(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, not instanceof, so a subclass holding the same string is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((UniqueString) o).value);
    }

    @Override
    public String toString() {
        return value;
    }
}
