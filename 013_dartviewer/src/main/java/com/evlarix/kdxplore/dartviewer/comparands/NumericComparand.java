/*
 * A metadata filter that compares a field's float value against a threshold using the FilterType's
 * test. The threshold is kept twice: as a float for testing and equality, and as the string used
 * in display and CSV export.
 */
package com.evlarix.kdxplore.dartviewer.comparands;

import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.text.DecimalFormat;
import java.util.function.Function;

public class NumericComparand extends MetaDataComparand {

    public float floatValue;
    /**
     * The text form is used only for display and export; equality compares the float instead.
     */
    public final String stringValue;
    public final FilterType filterType;
    

    public NumericComparand(MetaDataName metaDataName, FilterType filterType, String stringValue, float floatValue) { 
        super(metaDataName);
        this.floatValue = floatValue;
        this.stringValue = stringValue;
        this.filterType = filterType;
    }

    public NumericComparand(NumericComparand e) {
        this(e.metaDataName, e.filterType,e.stringValue,e.floatValue);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NumericComparand)) return false;
        NumericComparand other = (NumericComparand) o;
        // stringValue is not compared, so thresholds typed as "1" and "1.0" make equal comparands.
        return this.metaDataName.equals(other.metaDataName) 
                    && (this.floatValue == other.floatValue)
                    && this.filterType == other.filterType;
    }
    
    @Override
    public String toString() {
        return String.format("%s %s %s", metaDataName, filterType.toString(), stringValue);
    }
    
    @Override
    public String toExportCsvString(String separator) {    
        // With separator "," this gives, for example, "MAF,<filter type>,0.05".
        return String.format("%s%s%s%s%s", metaDataName,separator,filterType.toString(),separator,stringValue);
    }
    
    public boolean excludeThisValue(float input) {
        return this.filterType.test(input, this.floatValue);
    }
    
    @Override
    public boolean evaluate(Function<MetaDataName, FloatAndStringValues> valueForMetaDataName) {
        boolean result = false;
        FloatAndStringValues floatAndStringValues = valueForMetaDataName.apply(metaDataName);
        if (floatAndStringValues != null) {
            Float markerValue = floatAndStringValues.getFloatValue();
            // A NaN value always matches, so NaN-valued items are excluded whatever the filter. A
            // missing lookup result or a null float gives false.
            if (markerValue != null && Float.isNaN(markerValue)) {
                return true; // NaN meet all criteria! Exclude
            }
            if (markerValue != null) {
                // The item's value is passed first and the threshold second.
                result = this.filterType.test(markerValue, this.floatValue);
            }
        }
        return result;
    }
    
    @Override
    public String toFileExportString() {
        // DecimalFormat uses the default locale with at most two fraction digits. For example, a
        // threshold of 0.12345 under metadata name MAF yields "MAF_0.12".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        return metaDataName+"_"+df.format(floatValue);
    }

}
