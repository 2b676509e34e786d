package com.evlarix.kdxplore.dartviewer.samples;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * One sample: its metadata, looked up by name or by row, and its marker calls stored as byte keys
 * through the call value mapper.
 */
public class SampleData<GENOTYPE> {
    
    private final FileSpecification sampleSpecification;

    /** The mapping between the names of the metadata values and the actual metadata value */
    private final Map<MetaDataName, Object> metaValuesByKey = new HashMap<>();
    
    /** Storage for meta data values by row. The names returned may not be unique! */
    private final List<Pair<MetaDataName, Object>> metaValuesByRow = new ArrayList<>();
    
    /** The marker values associated with the current sample. The position of these values
     * matches with the list of Marker names specified in the marker file. */
    private final List<Byte> values = new ArrayList<>();

    private final CallValueMapper<GENOTYPE> callValueMapper;
    
    /** Creates the new SampleData object from the sampleSpecification received. */
    public SampleData(FileSpecification sampleSpecification, CallValueMapper<GENOTYPE> callValueMapper) {
        this.sampleSpecification = sampleSpecification;
        this.callValueMapper = callValueMapper;
    }
    
    /** Getter for the unique identifier of the current input */
    public String getIdentifier() {
        MetaDataName identifier = this.sampleSpecification.getIdentifier();
        Object metaValue = metaValuesByKey.get(identifier);
        String value = metaValue == null ? null : metaValue.toString();
        
        if (value == null) throw new RuntimeException("Sample is missing '"+identifier+"' identifier");
        return value;
    };
    
    /** Getter of the metadata value stored in the specified row */
    public String getMetaValue(int rowIndex) {
        // rowIndex must be below the number of metadata rows added; a larger index throws from the
        // list.
        Pair<MetaDataName, Object> pair = metaValuesByRow.get(rowIndex);
        if (pair == null) throw new RuntimeException("Sample is missing element in row "+rowIndex);
        return pair.getSecond().toString();
    }
    
    /** Getter of the metadata value stored in the specified row */
    public Object getMetaValueObject(int rowIndex) {
        Pair<MetaDataName, Object> pair = metaValuesByRow.get(rowIndex);
        if (pair == null) throw new RuntimeException("Sample is missing element in row "+rowIndex);
        return pair.getSecond();
    }
    
    /** Getter of the value at specified marker index. If the value is out of bounds, null is returned instead.*/
    public GENOTYPE getCallValueOrNull(int dataRowIndex) {
        // Only the upper bound is checked; a negative index still throws.
        if (dataRowIndex < this.values.size()) return callValueMapper.lookupValue(this.values.get(dataRowIndex));
        else return null;
    }
    
    public void addValue(GENOTYPE value) {
        // The call is stored as the mapper's byte key and read back through lookupValue, so the
        // mapper has to map both ways consistently.
        this.values.add(this.callValueMapper.lookupKey(value));
    }
    
    public void removeLastValue() {
        // Removing from an empty list does nothing.
        if (!values.isEmpty()) {
            values.remove(values.size()-1);
        }
    }

    /** Getter of the metadata value of the specified metaname.
     * NOTE: For readability the other getMetaValue should be used whenever possible! 
     */
    public String getMetaValue(MetaDataName metaDataName) {
        // Throws a NullPointerException if no value was added under this name.
        return metaValuesByKey.get(metaDataName).toString();
    }

    /** Like getCallValueOrNull, but blank instead of null */
    public String getCallValueOrBlank(int index) {
        if (index < this.values.size()) return this.callValueMapper.lookupValue(this.values.get(index)).toString();
        else return "";
    }

    public List<Pair<MetaDataName, Object>> getSampleMetaDataValues() {
        return metaValuesByRow;
    }

    public GENOTYPE getCallValue(Integer index) {
        Byte key = values.get(index);
        GENOTYPE value = this.callValueMapper.lookupValue(key);
        return value;
    }

    public int getCallValueCount() {
        return values.size();
    }

    /** Method to add a metadata to a sample. This completes the vertical direction. */
    public void addSampleMetadata(MetaDataName metaName, Object value) {
        // A repeated name adds a second row but replaces the earlier value in the by-name map, so
        // the two views can disagree.
        metaValuesByRow.add(new Pair<>(metaName, value));
        metaValuesByKey.put(metaName, value);
    }

    @Override
    public String toString() {
        // Goes through getIdentifier, so this throws when the identifier value is missing.
        return getIdentifier()+": n_meta="+metaValuesByRow.size()+", n_markers="+values.size();
    }

    public Stream<GENOTYPE> getCallValuesAsStream() {
        return values.stream().map(e -> callValueMapper.lookupValue(e));
    }

}
