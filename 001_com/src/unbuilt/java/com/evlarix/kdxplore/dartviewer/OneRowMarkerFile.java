package com.evlarix.kdxplore.dartviewer;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.kdxplore.dartviewer.markerfile.Format;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.CallValueMapper;
import com.evlarix.kdxplore.dartviewer.samples.FileSpecification;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.privozo.util.BackgroundRunner;

/**
 * One row marker files have a row per marker, with the
 * metadata columns first and the rest used for genotypes.
 */
public class OneRowMarkerFile extends MarkerFile {


    /**
     * Constructor for calling its super class and
     * performing various actions on text from the
     * file to determine the minimum, maximum and
     * average values.
     * @param file refer to file javadocs
     * @param progressTracker refer to progressTracker javadocs
     * @param firstSampleColumnIndex refer to firstSampleColumnIndex javadocs
     * @param parsedMarkerLines refer to parsedMarkerLines javadocs
     * @param markerMetaDataFromFile refer to markerMetaDataFromFile javadocs
     * @param sampleData the list of samples
     * @param startingLineNumber refer to startingLineNumber javadocs
     * @param reader refer to reader javadocs
     * @param fileSpecification refer to fileSpecification javadocs
     * @param sampleIdIdx refer to sampleIdIdx javadocs
     * @param callValueMapper refer to callValueMapper javadocs
     * @param recalculatorProvider refer to recalculatorProvider javadocs
     * @param sampleLabelsIncluded refer to sampleLabelsIncluded javadocs
     * @param backgroundRunner refer to backgroundRunner javadocs
     * @throws IOException refer to IOException javadocs
     * @throws InvalidDataException refer to InvalidDataException javadocs
     */
    public OneRowMarkerFile(File file,
            ProgressTracker progressTracker,
            Integer firstSampleColumnIndex,
            List<String[]> parsedMarkerLines,
            List<FileMetaDataName> markerMetaDataFromFile,
            SampleData<String>[] sampleData,
            int startingLineNumber,
            CSVReader reader,
            FileSpecification fileSpecification,
            int sampleIdIdx,
            CallValueMapper<String> callValueMapper,
            Function<List<String>, Recalculator<?>> recalculatorProvider,
            boolean sampleLabelsIncluded,
            BackgroundRunner backgroundRunner) throws IOException, InvalidDataException {
        super(fileSpecification, file, progressTracker,
                firstSampleColumnIndex, parsedMarkerLines,
                markerMetaDataFromFile, fileSpecification.values(),
                sampleData, startingLineNumber, reader, sampleIdIdx,
                callValueMapper, recalculatorProvider,
                sampleLabelsIncluded, backgroundRunner);

        // The genotype strings from the call value mapper are the only values the statistics below
        // use.
        List<String> genotypes = callValueMapper.genotypes();
        
        // Find out whether data is 'well numeric'
        // If not, don't bother with any statistics
        isAllDataNumeric = genotypes.stream().allMatch(e -> {
            try {
                Double.parseDouble(e);
                return true;
            }
            catch (NumberFormatException ignore) {
                return false;
            }
        });

        if (isAllDataNumeric) {
            
            // Collectors.toMap throws IllegalStateException on a repeated key, so each genotype
            // string must be distinct.
            Map<String, Double> map = genotypes.stream()
                    .collect(Collectors.toMap(e -> e, e -> Double.parseDouble(e)));
            
            minimum = map.values().stream().mapToDouble(e -> e).min().getAsDouble();
            maximum = map.values().stream().mapToDouble(e -> e).max().getAsDouble();
            
            // This is a mean of per-sample means, not of all calls together. For example, samples
            // with calls {0,1} and {1,1} average 0.5 and 1.0, which gives 0.75. Every call value
            // must be one of the genotypes.
            average = Arrays.asList(getSampleData()).stream()
                    .mapToDouble(e -> e.getCallValuesAsStream()
                            .mapToDouble(ee -> map.get(ee)).average().getAsDouble())
                    .average().getAsDouble();
        }
   }
    
    @Override
    public Format getFileType() {
        return Format.ONE_ROW;
    }

    /**
     * Adds the metadata and sample column data from
     * the current displayed line.
     * @param lineNumber the line number on which the marker is displayed on
     * @param mdValuesByMd the list which stores the metadata values
     * @param firstSampleColumnIndex the index of the first sample name column
     * @param csvColumns the list of columns in the file
     * @throws InvalidDataException if invalid data was found
     */
    @Override
    protected void addColumnData(int lineNumber,
            Map<MetaData, List<String>> mdValuesByMd, int firstSampleColumnIndex,
            String[] csvColumns) throws InvalidDataException {
        
        // The metadata columns come first on the line, so they are read before any sample column.
        addMarkerMetaDataValues(mdValuesByMd, csvColumns);

        // go over the columns that have sample data, and add
        // the value for this marker to each sample
        for (int columnIndex = firstSampleColumnIndex; columnIndex < getTotalColumns(); columnIndex++) {

            // subtract the firstSampleColumnIndex to start the
            // indexing from 0 regardless of how many metadata
            // columns are at the beginning of the line
            int sampleColumnIndex = columnIndex - firstSampleColumnIndex;
            // There must be a SampleData for every column from firstSampleColumnIndex up to
            // getTotalColumns. For example, with a first sample column of 3, column 5 goes to
            // sample 2.
            SampleData<String> sd = getSampleData()[sampleColumnIndex];
            // csvColumns must have getTotalColumns entries. Values are trimmed before they are
            // stored.
            String value = csvColumns[columnIndex].trim();
            sd.addValue(value);
        }
    }

    /**
     * Adds the metadata values from
     * the current Metadata column name.
     * @param mdValuesByMd mdValuesByMd the list which stores the metadata values
     * @param csvColumns the list of columns in the file
     */
    @Override
    protected void addMarkerMetaDataValues(Map<MetaData, List<String>> mdValuesByMd,
            String[] csvColumns) {

        // only iterate over the column names within the metadata column name list,
        // the metadata columns are at the start of the line

        for (int i =0; i < getMarkerMetaDataNamesFromFile().size(); i++) {
            // trim off any whitespace from the metadata value
            String value = csvColumns[i].trim();
            // Column i holds the i-th metadata name from the file, and mdValuesByMd must already
            // have a list for its MetaData.
            List<String> values = mdValuesByMd.get(markerMetaDataMap.get(getMarkerMetaDataNamesFromFile().get(i)));
            values.add(value);
        }
    }
}
