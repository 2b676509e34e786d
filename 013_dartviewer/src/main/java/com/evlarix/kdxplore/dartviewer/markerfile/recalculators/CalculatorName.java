package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

/**
 * Name of a meta data calculator. Names of the same kind (marker or sample) are equal when their
 * text is equal.
 */
public abstract class CalculatorName {

    private final String name;

    protected CalculatorName(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // The classes are compared rather than using instanceof, so a marker name and a sample
        // name with the same text stay unequal.
        return obj != null && obj.getClass() == getClass() && name.equals(((CalculatorName) obj).name);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal names have equal text.
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
