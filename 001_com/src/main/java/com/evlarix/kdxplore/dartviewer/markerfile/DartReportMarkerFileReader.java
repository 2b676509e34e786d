/*
 * Reads a comma-separated marker report in two phases that share one ReadInfo. peek checks the
 * header layout and sorts the leading '*' rows into sample metadata. It takes the next row as the
 * marker metadata heading, then preloads marker rows and leaves the CSV reader open. read shows
 * the format dialog with that preview and feeds every marker row to the chosen MarkerDataCreator,
 * replaying the preloaded rows before reading on. It then builds marker and sample MetaData
 * columns into the returned MarkerData, so peek must run before read on the same instance.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.format.DartFormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.FormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.HapmapFormatSuggestor;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.privozo.util.BackgroundRunner;

/**
 * Handles reading DART marker files for use in DarT. peek() reads the headings and the first
 * markers; read() asks the user to confirm the format and marker type, then hands the marker rows
 * to the chosen {@link MarkerDataCreator}.
 *
 */
public class DartReportMarkerFileReader implements MarkerDataReader {
    /**
     * Number of marker rows whose genotypes go into the preview; the row that ends preloading is
     * still kept for replay, so up to 101 rows are held.
     */
    private static final int DEFAULT_N_MARKERS_TO_PRELOAD = 100;

    /**
     * Per-file state that readHeadingsForDialog gathers and read consumes, including the open CSV
     * reader, which sits after the last preloaded row.
     */
    private class ReadInfo {
        public CSVReader reader;

        /**
         * Sample-column values of the preloaded marker rows, flattened; the dialog shows them and
         * read turns them into a set to pick the creator.
         */
        public final List<String> someGenotypes = new ArrayList<String>();
        /**
         * Every marker row already taken from the reader during peek; read replays these before
         * reading further.
         */
        public final List<String[]> markersParsed = new ArrayList<String[]>();

        int lineNumber = 0;
        /**
         * Found on the first line; read moves it one column right when the chosen format has a
         * header.
         */
        Integer firstSampleColumnIndex;
        /**
         * One heading-and-values pair per column before the sample columns, named from the marker
         * metadata heading row.
         */
        List<Pair<String, List<String>>> markerMetaData = null;
        /**
         * Every heading of the marker metadata heading row, sample columns included.
         */
        List<String> metaLine = null;
        String[] firstMarkerRow = null;
        String[] secondMarkerRow = null;
        /**
         * Sample-column slices of each leading '*' row and of the heading row, in file order.
         */
        List<List<String>> sampleDataParsedStorage = new ArrayList<>();
        private int sampleCount;
        private int nFirstLineColumns;
        private int markerCount;
        private final int nMarkersToPreload;
        /**
         * Columns before the sample start of each '*' row.
         */
        private List<List<String>> padding = new ArrayList<>();

        /**
         * The reader is kept open so that read() goes on from the line after the preloaded
         * markers.
         */
        public ReadInfo(InputStreamReader isr, int nMarkersToPreload) {
            this.nMarkersToPreload = nMarkersToPreload;
            this.reader = new CSVReader(isr);

        }

        /**
         * Consumes lines until the preload limit is passed or the stream ends: '*' rows become
         * sample metadata, the first row without '*' is the marker metadata heading, and every row
         * after it is a marker row.
         */
        public void readHeadingsForDialog() throws IOException {
            String[] lineFields;
            while (null != (lineFields = reader.readNext())) {
                ++lineNumber;

                // Runs only for the first line, which must start with '*'.
                if (firstSampleColumnIndex == null) {
                    int i = -1;
                    if (!lineFields[0].equals("*")) {
                        throw new IOException("First column must have a '*'");
                    }
                    // Assume no Marker metadata column has a blank label
                    for (String s : lineFields) {
                        ++i;
                        // The first column that is neither '*' nor blank starts the samples; for
                        // '*,,,S1,S2' that is index 3, giving sampleCount 5 - 3 = 2.
                        if ("*".equals(s) || s.trim().isEmpty()) {
                            continue;
                        }
                        firstSampleColumnIndex = i;
                        break;
                    }

                    if (firstSampleColumnIndex == null ||
                            firstSampleColumnIndex == 0) {
                        throw new IOException("No Sample names found in line 1");
                    }
                    sampleCount = lineFields.length - firstSampleColumnIndex.intValue();
                }

                // The first line sets the column count that every later line must match.
                if (nFirstLineColumns <= 0) {
                    nFirstLineColumns = lineFields.length;
                } else if (nFirstLineColumns != lineFields.length) {
                    throw new IOException("Line#" + lineNumber + " only has " + lineFields.length
                            + " columns and should have " + nFirstLineColumns);
                }

                // ==== either the First Row and/or the Second Row with data fields

                if (firstMarkerRow == null) {
                    // This is the first row with marker-related fields

                    // assume no empty records
                    List<String> tempSampleLine = new ArrayList<>(sampleCount);
                    for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
                        tempSampleLine.add(lineFields[firstSampleColumnIndex + sampleIndex]);


                    }

                    // Rows keep counting as sample metadata until the first row whose first column
                    // is not '*'.
                    if ("*".equals(lineFields[0])) {
                        // This is the row that comes under the Sample Metadata panel
                        sampleDataParsedStorage.add(tempSampleLine);
                        // Keeps the marker-side columns of each '*' row; read passes them to
                        // createMarkerData.
                        padding.add(Arrays.asList(lineFields).subList(0, firstSampleColumnIndex));
                    } else {
                        // this is the heading for what comes under Marker Metadata panel
                        if (markerMetaData == null) {
                            // record the markerSpecificFieldNames that must be in each marker line
                            // up to but NOT including the firstSampleColumn
                            markerMetaData = new ArrayList<Pair<String, List<String>>>(firstSampleColumnIndex - 1);
                            metaLine = new ArrayList<String>(lineFields.length);

                            // Columns before the sample start become marker metadata entries,
                            // while metaLine keeps every heading so read can name a column that a
                            // header moves over.
                            for (int column = 0; column < nFirstLineColumns; ++column) {
                                String metadataName = lineFields[column];
                                if (column < firstSampleColumnIndex) {
                                    markerMetaData.add(Pair.of(metadataName, new ArrayList<String>()));
                                }
                                metaLine.add(metadataName);
                            }

                            // Store this row which will get decoded later when clear how many lines are sample names
                            sampleDataParsedStorage.add(tempSampleLine);
                        } else {
                            // this should be the heading for what comes under Genotypes panel
                            firstMarkerRow = lineFields;
                        }
                    }

                } else if (secondMarkerRow == null) {
                    // Kept only as the dialog's second genotype preview row.
                    secondMarkerRow = lineFields;
                }

                // This also runs for the row just stored as firstMarkerRow, so that row is the
                // first one preloaded.
                if (null != firstMarkerRow) {
                    for (int i = 0; i < firstSampleColumnIndex - 1; ++i) {
                        markerMetaData.get(i).getSecond().add(lineFields[i]);
                    }

                    markersParsed.add(lineFields);

                    // The row is stored before this check, so the row that ends preloading is not
                    // lost to the reader, but its genotypes stay out of the preview.
                    if (markerCount >= nMarkersToPreload) {
                        break;
                    }

                    someGenotypes.addAll(Arrays.asList(lineFields).subList(firstSampleColumnIndex, lineFields.length));

                    markerCount++;
                }
            }
        }

        /**
         * With a header, read shifts the sample start right by one, and dropping the first entry
         * of each stored row keeps the rows aligned; start 3 becomes 4 and each row loses its
         * column-3 value.
         */
        public List<List<String>> getSampleDataParsed(boolean withHeader) {
            if (withHeader) {
                return sampleDataParsedStorage.stream().map(e -> e.subList(1, e.size())).collect(Collectors.toList());
            }
            return sampleDataParsedStorage;
        }

        /**
         * Genotype part of the first marker row, from the sample start onward, for the dialog
         * preview.
         */
        public List<String> getFirstMarkerGenotypesRow() {
            return Arrays.asList(firstMarkerRow).subList(Math.max(0, firstSampleColumnIndex), firstMarkerRow.length);
        }

        public List<String> getSecondMarkerGenotypesRow() {
            return Arrays.asList(secondMarkerRow).subList(Math.max(0, firstSampleColumnIndex), secondMarkerRow.length);
        }

        public List<List<String>> getPadding() {
            return padding;
        }

    }

    /**
     * Title given to the format dialog.
     */
    private final String appTitle;

    /**
     * Replaced on each peek; read depends on its open reader and preloaded rows.
     */
    private ReadInfo readInfo;

    /**
     * @param appTitle shown in the dialog that confirms the file's format
     */
    public DartReportMarkerFileReader(String appTitle) {
        this.appTitle = appTitle;
    }

    /**
     * Offers the DART and Hapmap suggestors along with the preloaded preview, and returns whatever
     * the dialog holds in result once setVisible returns.
     */
    private FileSpecificationResult getFileSpecification(String appTitle, Window owner, ReadInfo readInfo) {
        List<FormatSuggestor> suggestors = Arrays.asList(
                new DartFormatSuggestor(),
                new HapmapFormatSuggestor());
        // Suggestor names must be distinct, otherwise a RuntimeException is thrown.
        Set<String> names = suggestors.stream().map(FormatSuggestor::getSuggestorName).collect(Collectors.toSet());
        if (names.size() != suggestors.size()) {
            throw new RuntimeException();
        }

        // Collectors.toMap throws IllegalStateException if two marker metadata headings share a
        // name.
        FileSpecificationDialog dialog = new FileSpecificationDialog(
                appTitle,
                owner,
                suggestors,
                readInfo.sampleDataParsedStorage,
                readInfo.getFirstMarkerGenotypesRow(),
                readInfo.getSecondMarkerGenotypesRow(),
                readInfo.someGenotypes,
                readInfo.markerMetaData
                        .stream()
                        .collect(Collectors.toMap(Pair::getFirst, Pair::getSecond))
        );

        dialog.setVisible(true);

        return dialog.result;
    }


    @Override
    public void peek(InputStreamReader inputStreamReader) throws IOException {
        // read uses the ReadInfo built here, so this call must come first.
        readInfo = new ReadInfo(inputStreamReader, DEFAULT_N_MARKERS_TO_PRELOAD);
        readInfo.readHeadingsForDialog();
    }

    /**
     * Returns null when the user cancels the dialog. Marker rows are handed to the chosen creator,
     * two rows at a time when it has a {@link TwoRowConverter}.
     */
    @Override
    public MarkerData<?, ?> read(MarkerFileProgressTracker tracker, BackgroundRunner backgroundRunner,
            String basename, File parentFile, Window owner) throws Exception {

        // Checked before the dialog, which needs the first marker rows.
        if (null == readInfo.firstMarkerRow) {
            throw new IOException("First marker row not found: line#" + readInfo.lineNumber + " (" + basename + ")");
        }
        FileSpecificationResult fsr = getFileSpecification(appTitle, owner, readInfo);
        if (fsr == null) {
            return null;
        }

        List<String> sampleMetadataNames = fsr.getInterpretedFields();
        // With a header, the first sample column becomes one more marker metadata column, named
        // from metaLine, and the sample start moves right; with start 3 the heading at index 3 is
        // added and samples begin at 4.
        if (fsr.hasHeader()) {
            String string = readInfo.metaLine.get(readInfo.firstSampleColumnIndex);
            readInfo.markerMetaData.add(Pair.of(string, new ArrayList<>()));
            readInfo.firstSampleColumnIndex++;
        }

        if (null == sampleMetadataNames) {
            return null;
        }

        // The creator is picked from the distinct preloaded genotype strings.
        MarkerDataCreator markerDataCreator = fsr.getMarkerDataCreatorProvider()
                .apply(readInfo.someGenotypes.stream().collect(Collectors.toSet()));
        TwoRowConverter twoRowConverter = markerDataCreator.getTwoRowConverter();

        // Taken after the header shift, so every split below uses the shifted start.
        int firstSampleColumnIndex = readInfo.firstSampleColumnIndex;
        // One value list per marker metadata column for single or ref rows, plus a second set for
        // the snp rows of two-row formats.
        List<List<String>> markerValues = IntStream.range(0, firstSampleColumnIndex)
                .mapToObj(i -> new ArrayList<String>()).collect(Collectors.toList());
        List<List<String>> snpMarkerValues = IntStream.range(0, firstSampleColumnIndex)
                .mapToObj(i -> new ArrayList<String>()).collect(Collectors.toList());

        int lineNumber = readInfo.lineNumber - readInfo.markersParsed.size();
        List<String> refRow = null;
        String[] lineFields;
        int parsedIdx = 0;
        // Preloaded rows are drawn first because the reader is already past them; after that,
        // reading goes on from the open stream.
        while (null != (lineFields = parsedIdx < readInfo.markersParsed.size()
                ? readInfo.markersParsed.get(parsedIdx++) : readInfo.reader.readNext())) {
            ++lineNumber;
            // A false from the tracker cancels the whole read.
            if (!tracker.accumulateRow(lineFields)) {
                throw new CancellationException("Cancelled by user");
            }
            // Rows read after the preload have not been checked yet, so the column count is
            // checked here.
            if (readInfo.nFirstLineColumns != lineFields.length) {
                throw new IOException("Line#" + lineNumber + " has " + lineFields.length
                        + " columns and needs " + readInfo.nFirstLineColumns);
            }

            // Values are trimmed before they are stored.
            List<String> row = Arrays.asList(lineFields).stream().map(String::trim).collect(Collectors.toList());
            List<String> genotypes = row.subList(firstSampleColumnIndex, row.size());
            // In two-row files the first row of a marker holds the ref calls and the second the
            // snp calls, which the converter joins into one call each.
            boolean isSnpRow = twoRowConverter != null && refRow != null;
            // Metadata values from ref rows go to markerValues and those from snp rows to
            // snpMarkerValues.
            for (int i = 0; i < firstSampleColumnIndex; ++i) {
                (isSnpRow ? snpMarkerValues : markerValues).get(i).add(row.get(i));
            }
            if (twoRowConverter == null) {
                markerDataCreator.addMarker(genotypes);
            } else if (isSnpRow) {
                markerDataCreator.addMarker(twoRowConverter.convert(refRow, genotypes));
                refRow = null;
            } else {
                refRow = genotypes;
            }
        }
        // Closed once the stream ends, before the checks below.
        readInfo.reader.close();
        // An odd number of rows in a two-row format leaves a ref row unpaired.
        if (refRow != null) {
            throw new InvalidMarkerException("Line#" + lineNumber + ": the last marker has no second row");
        }
        // Ends marker parsing before createMarkerData is called.
        markerDataCreator.parsingMarkerCompleted();

        // Each marker metadata column is named from metaLine; in two-row formats its ref values
        // are wrapped in a TwoRowMetaData that holds the snp values as a second MetaData.
        List<Pair<FileMetaDataName, ? extends MetaData>> markerMetaData = IntStream.range(0, firstSampleColumnIndex)
                .mapToObj(i -> {
                    FileMetaDataName name = new FileMarkerMetaDataName(readInfo.metaLine.get(i));
                    MetaData metaData;
                    if (twoRowConverter == null) {
                        metaData = new MetaData(i, name);
                    } else {
                        MetaData snpMetaData = new MetaData(i, name);
                        snpMetaData.setValues(snpMarkerValues.get(i));
                        metaData = new TwoRowMetaData(i, name, snpMetaData);
                    }
                    metaData.setValues(markerValues.get(i));
                    return Pair.of(name, metaData);
                }).collect(Collectors.toList());

        // Sample rows lose their first entry when the header shifted the sample start.
        List<List<String>> sampleDataParsed = readInfo.getSampleDataParsed(fsr.hasHeader());
        // Needs at least as many stored sample rows as interpreted names, otherwise List.get
        // throws IndexOutOfBoundsException.
        List<Pair<FileMetaDataName, ? extends MetaData>> sampleMetaData = IntStream.range(0, sampleMetadataNames.size())
                .mapToObj(i -> {
                    // Each interpreted field name is paired with the sample-metadata row at the
                    // same index.
                    FileMetaDataName name = new FileSampleMetaDataName(sampleMetadataNames.get(i));
                    MetaData metaData = new MetaData(i, name);
                    metaData.setValues(sampleDataParsed.get(i));
                    return Pair.of(name, metaData);
                }).collect(Collectors.toList());

        // Gets the padding, delimiter and header flag from the dialog result, along with the
        // file's basename and parent.
        MarkerData<?, ?> markerData = markerDataCreator.createMarkerData(markerMetaData, sampleMetaData,
                readInfo.getPadding(), fsr.getDelimiter(), fsr.hasHeader(), basename, parentFile);
        // The format's primary key, when it names a row, identifies the samples.
        MetaDataName sampleIdentifier = markerData.getSampleMetaDataName(fsr.getPrimaryKey());
        // When the primary key names no sample metadata, no identifier is set.
        if (sampleIdentifier != null) {
            markerData.setSampleMetaDataNameIdentifier(sampleIdentifier);
        }
        return markerData;
    }
}
