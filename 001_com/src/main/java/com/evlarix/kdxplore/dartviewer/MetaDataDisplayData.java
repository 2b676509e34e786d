/*
 * Holds one row's values as final fields for display and orders rows by their float value alone.
 */
package com.evlarix.kdxplore.dartviewer;

public class MetaDataDisplayData implements Comparable<MetaDataDisplayData> {
    public final int rowIndex;
    public final int sortedRowIndex;
    public final boolean included;
    public final String idValue;
    public final float floatValue;
    public final String stringValue;

    public MetaDataDisplayData(int rowIndex, int sortedRowIndex, boolean included, String idValue, float floatValue,
            String stringValue) {
        super();
        this.rowIndex = rowIndex;
        this.included = included;
        this.idValue = idValue;
        this.floatValue = floatValue;
        this.stringValue = stringValue;
        this.sortedRowIndex = sortedRowIndex;
    }

    @Override
    public String toString() {
        return String.format("@%d: %s=%.6f (%s)", rowIndex, idValue, floatValue, stringValue);
    }

    /**
     * Only floatValue is compared, via Float.compare, so NaN sorts above every number and rows
     * with equal values compare as 0 even when their ids differ.
     */
    @Override
    public int compareTo(MetaDataDisplayData other) {
        return Float.compare(floatValue, other.floatValue);
    }
}
