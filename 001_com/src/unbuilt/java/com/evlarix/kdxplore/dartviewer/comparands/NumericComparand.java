package com.evlarix.kdxplore.dartviewer.comparands;

import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.text.DecimalFormat;
import java.util.function.Function;

/**
 * A Comparand when comparing Numeric {@link MetaData}
 *
 */
public class NumericComparand extends MetaDataComparand{
    /**
     * The {@link FilterType} which is used to compare the {@link #floatValue}
     * with a {@link MetaData} value.
     */
    public final FilterType filterType;
    /**
     * The numeric value to which the other values are compared.
     */
    public float floatValue;

    /**
     * The value as the user typed it. It is kept for display and export, while floatValue is used
     * for comparison.
     */
    public final String stringValue;
    /**
     * Creates a numeric comparand.
     *
     * @param metaDataName
     * @param filterType
     * @param field
     * @param floatVal
     */
    public NumericComparand(MetaDataName metaDataName, FilterType filterType, String field, float floatVal) {
        super(metaDataName);
        this.floatValue=floatVal;
        this.stringValue=field;
        this.filterType=filterType;
    }

    public NumericComparand(NumericComparand e) {
        // Copies every field, including the typed text, so toString and export stay the same.
        this(e.metaDataName, e.filterType, e.stringValue,e.floatValue);
    }

    /**
     * Returns true if the metaDataName, filterType, and floatValue are equal
     *
     * @param o the other NumericComparand
     * @return boolean true if equal
     */
    @Override
    public boolean equals(Object o) {
        // Stricter than the superclass because filterType and floatValue must also match. A
        // NumericComparand can therefore be unequal to an object that the inherited equals
        // accepts. The typed text is ignored.
        if(this==o)  return true;
        if(!(o instanceof NumericComparand)) return false;
        NumericComparand other=(NumericComparand)o;
        return (metaDataName.equals(other.metaDataName) &&
                floatValue==other.floatValue &&
                filterType==other.filterType);
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("%s %s %s", metaDataName, filterType.toString(), stringValue);
    }

    /**
     * How to store this numeric {@link Comparand} into a file
     * @param delim
     * @return String
     */
    @Override
    public String toExportCsvString(String delim) {
        // Three fields joined by delim, for example "name,<filter>,0.5" with a comma delimiter.
        // The typed text is written, not the float.
        return String.format("%s%s%s%s%s", metaDataName, delim, filterType.toString(), delim, stringValue);
    }

    public boolean excludeThisValue(float input) {
       // The result is whatever FilterType.test decides for input against the threshold.
       return filterType.test(input, floatValue);
    }


    /**
     * Is the input {@link MetaData} value compares to the {@link #floatValue}.
     */
    @Override
    public boolean evaluate(Function<MetaDataName,FloatAndStringValues> valueForMetaDataName) {
        boolean result=false;
        // The result is unboxed to test for NaN before the null check, so a null value would throw
        // here before the check further down.
        Float markerValue=valueForMetaDataName.apply(metaDataName).getFloatValue();
        // A missing numeric value (NaN) always satisfies the comparand.
        if(Float.isNaN(markerValue)) {
            return true;
        }
        if(markerValue != null) {
            result=filterType.test(markerValue,floatValue);
        }
        return result;
    }

    @Override
    public String toFileExportString() {
        // Rounds to at most two decimals with default grouping. For example, 0.12345 gives
        // "name_0.12".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        return metaDataName+"_"+df.format(floatValue);
    }

}
