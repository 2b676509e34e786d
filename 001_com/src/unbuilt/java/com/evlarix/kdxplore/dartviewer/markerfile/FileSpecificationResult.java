/*
 * Holds the user's choices from the specification dialog: the row labels, the identifier label,
 * the chosen format suggestor and a function that supplies the recalculator. It later turns the
 * parsed sample meta rows into one SampleData per sample column. The lists passed in are stored as
 * given, not copied, and the getters return those same references.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.format.FormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.util.Pair;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class FileSpecificationResult {
    private final List<String> interpretedFields;
    private final boolean hasHeader;
    private final String primaryKey;
    private final FormatSuggestor formatSuggestor;
    /**
     * Takes a list of strings and returns a recalculator; the dialog supplies one that ignores its
     * argument.
     */
    private final Function<List<String>, Recalculator<?>> recalculatorProvider;

    public FileSpecificationResult(
            List<String> interpretedFields,
            boolean hasHeader,
            String primaryKey,
            FormatSuggestor fs,
            Function<List<String>, Recalculator<?>> recalculatorProvider) {
        this.interpretedFields = interpretedFields;
        this.hasHeader = hasHeader;
        this.primaryKey = primaryKey;
        this.formatSuggestor = fs;
        this.recalculatorProvider = recalculatorProvider;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public List<String> getInterpretedFields() {
        return interpretedFields;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public <GENOTYPE> List<SampleData<GENOTYPE>> parseHeaderInfo(
            List<Pair<String, DataType>> sampleMetaFields,
            List<List<String>> sampleDataParsedStorage,
            Supplier<SampleData<GENOTYPE>> sampleDataSupplier)
    {
        // Each sample meta field needs a matching row of parsed sample data
        if (sampleDataParsedStorage.size() != sampleMetaFields.size()) {
            throw new RuntimeException("Attempting to translate sample header with missmatched number of rows");
        }

        final int nRows = sampleMetaFields.size();
        // The column count is taken from row 0, so at least one row is needed, and any row shorter
        // than row 0 throws IndexOutOfBoundsException.
        final int nColumns = sampleDataParsedStorage.get(0).size();

        // One SampleData per column, holding the parsed value of every meta row
        List<SampleData<GENOTYPE>> listToReturn = IntStream.range(0, nColumns)
            .mapToObj(column -> {
                // This transposes row-major storage into one object per column. For example,
                // fields (Name, text) and (Plate, number) with rows [s1, s2] and [3, 4] give two
                // samples, and the first has Name parsed from s1 and Plate parsed from 3.
                final SampleData<GENOTYPE> sampleDataElement = sampleDataSupplier.get();
                for (int r = 0; r < nRows; r++) {
                    String raw = sampleDataParsedStorage.get(r).get(column);
                    DataType dataType = sampleMetaFields.get(r).getSecond();
                    // Each value is parsed with the data type of its own meta row, so every value
                    // in one row goes through the same parser.
                    Object value = dataType.parseData(raw);
                    sampleDataElement.addSampleMetadata(new FileSampleMetaDataName(sampleMetaFields.get(r).first), value);
                }
                return sampleDataElement;
            })
            .collect(Collectors.toList());
        return listToReturn;
    }

    public FormatSuggestor getFormatSuggestor() {
        return formatSuggestor;
    }

    public Function<List<String>, Recalculator<?>> getRecalculatorProvider() {
        return recalculatorProvider;
    }

    public Delimiter getDelimiter() {
        // The delimiter comes from the chosen format suggestor, so it matches the format picked in
        // the dialog.
        return getFormatSuggestor().getDelimiter();
    }
}
