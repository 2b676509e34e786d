/*
 * A metadata filter on a categorical field. It matches when the field's string value is in the
 * excluded set. evaluate looks the value up through the function it is given, and the other
 * methods format the filter for display, CSV export and file names.
 */
package com.evlarix.kdxplore.dartviewer.comparands;

import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class CategoricalComparand  extends MetaDataComparand {

    public static final String CATEGORICAL = "Categorical"; //$NON-NLS-1$
    private final Set<String> excluded;

    /**
     * The copy constructor copies the excluded set into a new HashSet, so editing the copy leaves
     * the original alone. The other constructor keeps the caller's set as passed.
     */
    public CategoricalComparand(CategoricalComparand e) {
        super(e);
        this.excluded = new HashSet<>(e.excluded);
    }

    public CategoricalComparand(MetaDataName metaDataName, Set<String> excluded) {
        super(metaDataName);
        this.excluded = excluded;
    }

    @Override
    public boolean evaluate(Function<MetaDataName,FloatAndStringValues> valueForMetaDataName) {
        // A missing lookup result or a null string value gives false, so items with no value are
        // never excluded. For example, with excluded {"A","B"}, a value of "B" gives true and a
        // value of "C" gives false.
        boolean result = false;
        FloatAndStringValues floatAndStringValues = valueForMetaDataName.apply(metaDataName);
        if (floatAndStringValues != null) {
            String markerValue = floatAndStringValues.getStringValue();
            if (markerValue != null) {
                result = excluded.contains(markerValue);
            }
        }
        return result;            
    }
    
    @Override
    public String toString() {
        // This produces, for example, "Region: 2 excluded " for a set of two values.
        return metaDataName.getDisplayedName()+ ": " + excluded.size()+" excluded ";
    }

    @Override
    public String toExportCsvString(String separator) {
        // The CSV row is the name, then the "Categorical" tag, then each excluded value in the
        // set's iteration order.
        List<String> array = new ArrayList<>();
        array.add(metaDataName.toString());
        array.add(CATEGORICAL);
        array.addAll(excluded);
        return String.join(separator,array);
    }
    
    public boolean excludeThisValue(String input) {
        return excluded.contains(input);
    }

    public Set<String> getExcluded() {
        return excluded;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only when the base comparand matches and the excluded sets hold
        // the same values.
        if (obj instanceof CategoricalComparand) 
            return super.equals(obj) && excluded.equals(((CategoricalComparand) obj).getExcluded());
        return false;
    }

    @Override
    public String toFileExportString() {
        // This produces, for example, "Region(2)".
        return metaDataName.getDisplayedName()+"("+excluded.size()+")";
    }

        
    
}
