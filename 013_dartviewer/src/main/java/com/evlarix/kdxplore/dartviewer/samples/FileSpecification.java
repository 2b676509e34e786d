/*
 * Describes the rows of a sample header file: each named field with its DataType, which field
 * identifies a sample, padding rows and the delimiter. The constructor checks the identifier and
 * wraps each name as a FileSampleMetaDataName. parseHeaderInfo then reads the parsed header,
 * stored row by row, and builds one SampleData per column, parsing each cell with its row's
 * DataType. The MarkerDataCreator provider is only stored and handed back.
 */
package com.evlarix.kdxplore.dartviewer.samples;

import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class FileSpecification {
    private final List<Pair<FileMetaDataName, DataType>> fieldsAndType;
    private final List<FileMetaDataName> values;
    private MetaDataName identifier;
    private Function<Set<String> , MarkerDataCreator> markerDataCreatorProvider;
    private final List<List<String>> padding;
    private final Delimiter delimiter;
    
    /** Creating a new Specification based on the fields. The fields are stored and column names.
     * The unique values of these fields can be used iff the field containing them is identified with the identifier. 
     */
    public FileSpecification(
            List<Pair<String, DataType>> fields, 
            String sampleIdentifier, 
            boolean haveHeader, 
            Function<Set<String>, MarkerDataCreator> markerDataCreatorProvider,
            List<List<String>> padding, 
            Delimiter delimiter) {
        this.padding = padding;
        // The identifier must equal one of the raw field names, or construction fails before any
        // state is built.
        if (!fields.stream().anyMatch(e -> e.first.equals(sampleIdentifier)))
                throw new RuntimeException("Sample identifier '"+sampleIdentifier+"' not found");
        
        this.fieldsAndType =fields.stream().map(e -> new Pair<FileMetaDataName, DataType>(new FileSampleMetaDataName(e.first), e.second)).collect(Collectors.toList());
        // Names are kept in field order, so an index here matches the same index in fieldsAndType
        // and in the header rows.
        values = fieldsAndType.stream().map(Pair::getFirst).collect(Collectors.toList());
        this.identifier = new FileSampleMetaDataName(sampleIdentifier);
        this.markerDataCreatorProvider = markerDataCreatorProvider;
        this.delimiter = delimiter;
    }

    public List<FileMetaDataName> values() {
        return values;
    }

    public MetaDataName getIdentifier() {
        return identifier;
    }

    public void setIdentifier(MetaDataName metadataName) {
        // indexOf compares with equals. An unknown name gives -1, so the next line throws
        // IndexOutOfBoundsException instead of storing it. On a match, the list's own instance is
        // kept rather than the argument.
        int indexOf = values.indexOf(metadataName); 
        this.identifier = values.get(indexOf);
    }

    @Override
    public String toString() {
        return fieldsAndType.stream().map(e -> "{ " + e.first+ " => "+ e.second+ " }").collect(Collectors.joining(", "));
    }

    public int size() {
        return fieldsAndType.size();
    }

    public <GENOTYPE> List<SampleData< GENOTYPE>> parseHeaderInfo(
            List<List<String>> sampleDataParsedStorage,
            Supplier<SampleData<GENOTYPE>> supplier) {
        int nRows = fieldsAndType.size();
        
        // The parsed storage needs exactly one row per field.
        if (sampleDataParsedStorage.size() != nRows) throw new RuntimeException("Attempting to translate sample header with missmatched number of rows");
        // The column count comes from the first row, so empty storage throws here. For 3 fields
        // and 3 rows of 5 cells, the result is 5 SampleData, each holding 3 metadata values.
        int nColumns = sampleDataParsedStorage.get(0).size(); 
        
        return IntStream.range(0, nColumns).mapToObj(column -> {
            SampleData<GENOTYPE> sampleDataElement = supplier.get();
            for (int r=0; r < nRows; r++) {
                // If a later row is shorter than the first, this throws IndexOutOfBoundsException.
                String raw = sampleDataParsedStorage.get(r).get(column);
                DataType dataType = fieldsAndType.get(r).getSecond();
                sampleDataElement.addSampleMetadata(fieldsAndType.get(r).first, dataType.parseData(raw));
            }
            return sampleDataElement;
        }).collect(Collectors.toList());
    }

    public Function<Set<String>,MarkerDataCreator> getRecalculatorProvider() {
        return this.markerDataCreatorProvider;
    }

    /**
     * No bounds check, so a sampleRow outside the padding list throws.
     */
    public List<String> getPadding(int sampleRow) {
        return padding.get(sampleRow);
    }

    public Delimiter getDelimiter() {
        return delimiter;
    }

}
