/*
 * Describes the layout of a sample header block. It holds an ordered list of named, typed metadata
 * fields, one of which identifies each sample, plus the delimiter, padding rows and a recalculator
 * factory passed on to readers. The constructor checks that the identifier is among the field
 * names and wraps every name as a FileMetaDataName. parseHeaderInfo then uses the field list to
 * turn parsed text rows, one per field, into one SampleData per column.
 */
package com.evlarix.kdxplore.dartviewer.samples;

import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class FileSpecification {
    private final List<Pair<FileMetaDataName /* Name */, DataType /* Type of data */>> fieldsAndType;
    private final List<FileMetaDataName>                                        values;
    private MetaDataName identifier;
    private       Function<List<String>, Recalculator<?>> recalculatorProvider;
    private final List<List<String>>                      padding;
    private final Delimiter delimiter;

    @SuppressWarnings("unchecked")
    public FileSpecification(List<Pair<String,DataType>> fields, String identifier, boolean hasHeader, Function<List<String>, Recalculator<?>> recalculatorProvider, List<List<String>> padding, Delimiter delimiter) {
        this.padding = padding;
        
        // Throws a RuntimeException when no field has the identifier's name, before any
        // field-derived state is built.
        if (!fields.stream().anyMatch(e -> e.first.equals(identifier))) {
            throw new RuntimeException("Sample identifier '" + identifier + "' not found");
        }
        
        this.fieldsAndType = fields.stream()
        		.map(e->new Pair<>(new FileMetaDataName(e.first), e.second))
        		.collect(Collectors.toList());
        
        // values lists the wrapped names in field order, so its positions match the rows that
        // parseHeaderInfo expects.
        this.values        = fieldsAndType.stream()
                .map(Pair::<FileMetaDataName>getFirst)
                .collect(Collectors.toList());
        
        this.identifier    = new FileMetaDataName(identifier);
        this.recalculatorProvider = recalculatorProvider;
        this.delimiter = delimiter;
    }
    
    public List<FileMetaDataName> values() {
        return values;
    }
    
    public MetaDataName getIdentifier() {
        return identifier;
    }
    
    public void setIdentifier(MetaDataName metaDataName) {
		// Stores the matching instance from values rather than the argument. A name absent from
		// values gives -1, and get then throws IndexOutOfBoundsException.
		int indexOf = values.indexOf(metaDataName);
        this.identifier = values.get(indexOf);
    }
    
    @Override
    public String toString() {
        return this.fieldsAndType
                .stream()
                .map(
                        e -> "{ " + e.first + " => " + e.second + " }"
                )
                .collect(Collectors.joining(", "));
    }
    
    public int size() {
        return this.fieldsAndType.size();
    }
    
    /**
     * Transposes the header: row r holds field r's raw text for every sample, and column c becomes
     * one SampleData from the supplier, with each field parsed by its DataType. For example, 3
     * fields over 5 columns give 5 SampleData of 3 entries each.
     */
    public <GENOTYPE> List<SampleData<GENOTYPE>> parseHeaderInfo(List<List<String>> sampleDataParsedStorage, Supplier<SampleData<GENOTYPE>> supplier) {

        final int nRows = this.fieldsAndType.size();

        if (sampleDataParsedStorage.size() != nRows) {
            throw new RuntimeException("Attempting to translate sample header with missmatched number of rows");
        }

        // The first row sets the column count, so a later row shorter than it makes get throw
        // while that column is built.
        final int nColumns = sampleDataParsedStorage.get(0).size();
        
        return IntStream.range(0, nColumns)
                .mapToObj(
                        (int column) 
                        -> {
                            SampleData<GENOTYPE> sampleDataElement = supplier.get();
                            
                            for(int r = 0; r < nRows; r++) {
                                String raw       = sampleDataParsedStorage.get(r).get(column);
                                DataType dataType = this.fieldsAndType.get(r).getSecond();
                                sampleDataElement.addSampleMetadata(this.fieldsAndType.get(r).first, dataType.parseData(raw));
                            }
                            
                            return sampleDataElement;
                        }
                ).collect(Collectors.toList());
    }
    
    public Function<List<String>, Recalculator<?>> getRecalculatorProvider() {
        return recalculatorProvider;
    }
    
    public List<String> getPadding(int sampleRow) {
        return this.padding.get(sampleRow);
    }
    
    public Delimiter getDelimiter() {
        return delimiter;
    }
}
