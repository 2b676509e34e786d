package com.evlarix.kdxplore.dartviewer.markerfile;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.kdxplore.dartviewer.InvalidDataException;
import com.evlarix.kdxplore.dartviewer.OneRowMarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.format.DartFormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.FormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.HapmapFormatSuggestor;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.CallValueMapper;
import com.evlarix.kdxplore.dartviewer.samples.FileSpecification;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.util.Pair;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.privozo.util.BackgroundRunner;

/**
 * Handles reading DART marker files for use in DarT.
 *
 */
public class DartReportMarkerFileReader implements MarkerFileReader {
    /**
     * At most this many marker rows are kept in memory for the format dialog. The remainder is
     * left unread in the reader.
     */
    private static final int DEFAULT_N_MARKERS_TO_PRELOAD = 100;

    /**
     * Holds the state of one partial read. The reader is left open at the position after the
     * preloaded markers, so later reading continues from there.
     */
    private class ReadInfo {
        public final File file;
        public final MarkerFile.ProgressTracker tracker;
        public CSVReader reader;

        public final List<String> someGenotypes = new ArrayList<String>();
        public final List<String[]> markersParsed = new ArrayList<String[]>();

        int lineNumber = 0;
        Integer firstSampleColumnIndex;
        List<Pair<String, List<String>>> markerMetaData = null;
        List<String> metaLine = null;
        String[] firstMarkerRow = null;
        String[] secondMarkerRow = null;
        List<List<String>> sampleDataParsedStorage = new ArrayList<>();
        private int sampleCount;
        private int nFirstLineColumns;
        private int markerCount;
        private final int nMarkersToPreload;
        private List<List<String>> padding = new ArrayList<>();

        /**
         * Opens the file immediately; the reader is handed on to OneRowMarkerFile and is not
         * closed here.
         */
        public ReadInfo(File f, MarkerFile.ProgressTracker pt, int nMarkersToPreload) throws FileNotFoundException {
            this.file = f;
            this.tracker = pt;
            this.nMarkersToPreload = nMarkersToPreload;
            this.reader = new CSVReader(new FileReader(this.file));

        }

        /**
         * Line 1 must start with "*". The leading "*" and blank cells mark the padding, and the
         * first other cell is the first sample column. Rows starting with "*" hold sample
         * metadata. The first row without "*" is the marker heading, and the rows after it are
         * markers.
         */
        public void readHeadingsForDialog() throws IOException {
            String[] lineFields;
            while (null != (lineFields = reader.readNext())) {
                ++lineNumber;

                if (tracker != null) {
                    tracker.accumulate(lineFields);
                }

                if (firstSampleColumnIndex == null) {
                    List<String> pad = new ArrayList<>();
                    int i = -1;
                    // An empty first line yields a zero-length array, and this index then throws
                    // ArrayIndexOutOfBoundsException rather than an IOException.
                    if (!lineFields[0].equals("*")) {
                        throw new IOException("First column must have a '*'");
                    }
                    // Assume no Marker metadata column has a blank label
                    for (String s : lineFields) {
                        ++i;
                        if ("*".equals(s) || s.trim().isEmpty()) {
                            pad.add(s);
                            continue;
                        }
                        // For example, "*,,,S1,S2" gives index 3 and two samples.
                        firstSampleColumnIndex = i;
                        break;
                    }
                    padding.add(pad);

                    // Index 0 cannot be reached after the "*" check; null means the line has no
                    // sample names.
                    if (firstSampleColumnIndex == null ||
                            firstSampleColumnIndex == 0) {
                        throw new IOException("No Sample names found in line 1 of " + file.getPath());
                    }
                    sampleCount = lineFields.length - firstSampleColumnIndex.intValue();
                }

                // Every line must have the same column count as line 1.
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
                    // Collects only the sample-column cells; the padding cells are stored
                    // separately in padding.
                    for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
                        tempSampleLine.add(lineFields[firstSampleColumnIndex + sampleIndex]);


                    }

                    if ("*".equals(lineFields[0])) {
                        // This is the row that comes under the Sample Metadata panel
                        sampleDataParsedStorage.add(tempSampleLine);
                        padding.add(Arrays.asList(lineFields).subList(0, firstSampleColumnIndex));
                    } else {
                        // this is the heading for what comes under Marker Metadata panel
                        if (markerMetaData == null) {
                            // record the markerSpecificFieldNames that must be in each marker line
                            // up to but NOT including the firstSampleColumn
                            markerMetaData = new ArrayList<Pair<String, List<String>>>(firstSampleColumnIndex - 1);
                            metaLine = new ArrayList<String>(lineFields.length);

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
                    secondMarkerRow = lineFields;
                }

                if (null != firstMarkerRow) {
                    // The loop excludes firstSampleColumnIndex - 1 because that last padding
                    // column is not treated as marker metadata. It is filled in later, when a
                    // header is present.
                    for (int i = 0; i < firstSampleColumnIndex - 1; ++i) {
                        markerMetaData.get(i).getSecond().add(lineFields[i]);
                    }

                    markersParsed.add(lineFields);

                    // The row that reaches the limit is kept in markersParsed, but its genotypes
                    // are not sampled and markerCount is not incremented.
                    if (markerCount >= nMarkersToPreload) {
                        break;
                    }

                    someGenotypes.addAll(Arrays.asList(lineFields).subList(firstSampleColumnIndex, lineFields.length));

                    markerCount++;
                }
            }
        }

        /**
         * With a header, the first cell of each row is the sample-label column and is dropped.
         */
        public List<List<String>> getSampleDataParsed(boolean withHeader) {
            if (withHeader) {
                return sampleDataParsedStorage.stream().map(e -> e.subList(1, e.size())).collect(Collectors.toList());
            }
            return sampleDataParsedStorage;
        }

        public List<String> getFirstMarkerMetaRow() {
            // Math.max protects against an index of 0. These getters throw if fewer than two
            // marker rows were read.
            return Arrays.asList(firstMarkerRow).subList(0, Math.max(0, firstSampleColumnIndex - 1));
        }

        public List<String> getSecondMarkerMetaRow() {
            return Arrays.asList(secondMarkerRow).subList(0, Math.max(0, firstSampleColumnIndex - 1));
        }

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

    private FileSpecificationResult getFileSpecification(String appTitle, Window owner, ReadInfo readInfo) {
        List<FormatSuggestor> suggestors = Arrays.asList(
                new DartFormatSuggestor(),
                new HapmapFormatSuggestor());
        // Suggestor names must be unique because the dialog selects by name.
        Set<String> names = suggestors.stream().map(FormatSuggestor::getSuggestorName).collect(Collectors.toSet());
        if (names.size() != suggestors.size()) {
            throw new RuntimeException();
        }

        FileSpecificationDialog dialog = new FileSpecificationDialog(
                appTitle,
                owner,
                suggestors,
                readInfo.sampleDataParsedStorage,
                readInfo.getFirstMarkerMetaRow(),
                readInfo.getSecondMarkerMetaRow(),
                readInfo.getFirstMarkerGenotypesRow(),
                readInfo.getSecondMarkerGenotypesRow(),
                readInfo.someGenotypes,
                readInfo.markerMetaData
                        .stream()
                        .collect(Collectors.toMap(Pair::getFirst, Pair::getSecond))
        );

        // Assumes a modal dialog, so result is set once this returns; it is null if the dialog was
        // cancelled.
        dialog.setVisible(true);

        return dialog.result;
    }


    private static MarkerFile readUsing(ReadInfo readInfo, FileSpecificationResult fsr, BackgroundRunner backgroundRunner)
            throws IOException,
            InvalidDataException {

        MarkerFile result = null;

        if (fsr != null) {

            List<String> sampleMetadataNames = fsr.getInterpretedFields();
            // With a header, the first sample column becomes the label column. It is appended as
            // marker metadata, and the sample columns start one column later.
            if (fsr.hasHeader()) {
                String string = readInfo.metaLine.get(readInfo.firstSampleColumnIndex);
                readInfo.markerMetaData.add(Pair.of(string, new ArrayList<>()));
                readInfo.firstSampleColumnIndex++;
            }

            // Null field names mean nothing is loaded and null is returned.
            if (null != sampleMetadataNames) {
                if (null == readInfo.firstMarkerRow) {
                    throw new IOException("First marker row not found: line#" + readInfo.lineNumber
                            + " (" + readInfo.file.getPath() + ")");
                }

                List<List<String>> sampleDataParsed = readInfo.getSampleDataParsed(fsr.hasHeader());
                List<Pair<String, DataType>> sampleMetaFields = IntStream.range(0, sampleMetadataNames.size())
                        .mapToObj((i -> {
                            // Each interpreted field name is paired with the sample-metadata row
                            // at the same index, and its type is inferred from that row's values.
                            List<String> list = sampleDataParsed.get(i);
                            DataType type = DataType.lookupDataTypeFor(list);
                            return new Pair<>(sampleMetadataNames.get(i), type);
                        })).collect(Collectors.toList());


                FileSpecification fileSpecification = new FileSpecification(
                        sampleMetaFields,
                        fsr.getPrimaryKey(),
                        fsr.hasHeader(),
                        fsr.getRecalculatorProvider(),
                        readInfo.getPadding(),
                        fsr.getDelimiter()
                );

                // The result is -1 if the primary key is not among the interpreted names.
                int sampleIdIdx = sampleMetadataNames.indexOf(fsr.getPrimaryKey());
                result = createOneRow(readInfo,
                        fsr.getFormatSuggestor(),
                        sampleDataParsed,
                        fileSpecification,
                        sampleIdIdx,
                        fsr.hasHeader(),
                        backgroundRunner
                );

            }
        }
        return result;
    }

    private static OneRowMarkerFile createOneRow(
            ReadInfo readInfo,
            FormatSuggestor fs,
            List<List<String>> sampleDataParsed,
            FileSpecification fileSpecification,
            int sampleIdIdx,
            boolean sampleLabelsIncluded,
            BackgroundRunner backgroundRunner
    ) throws IOException, InvalidDataException {
        CallValueMapper<String> callValueMapper = new CallValueMapper<>();
        List<SampleData<String>> sampleDataAsList = fileSpecification.parseHeaderInfo(
                sampleDataParsed,
                () -> new SampleData<>(fileSpecification, callValueMapper));

        // Unchecked generic array creation, since generic arrays cannot be created directly.
        SampleData<String>[] sampleData = sampleDataAsList.toArray(new SampleData[sampleDataAsList.size()]);

        return new OneRowMarkerFile(
                readInfo.file,
                readInfo.tracker,
                readInfo.firstSampleColumnIndex,
                readInfo.markersParsed,
                readInfo.markerMetaData
                        .stream()
                        .map(e -> new FileMarkerMetaDataName(e.getFirst()))
                        .collect(Collectors.toList()),
                sampleData,
                readInfo.lineNumber,
                readInfo.reader,
                fileSpecification,
                sampleIdIdx,
                callValueMapper,
                fileSpecification.getRecalculatorProvider(),
                sampleLabelsIncluded,
                 backgroundRunner
        );
    }

    @Override
    public boolean isSupportedFormat(File file) throws FileNotFoundException {
        // Accepts every line, so only structural errors decide support.
        MarkerFile.ProgressTracker dummyTracker = new MarkerFile.ProgressTracker() {

            @Override
            public void initialise(File file) {

            }

            @Override
            public boolean accumulate(String[] line) {
                return true;
            }
        };

        try {
            // The whole preload runs and its reader is not closed. The only test is whether the
            // heading parse throws an IOException.
            getReadInfo(file, dummyTracker);
            return true;

        } catch (IOException e) {
        }

        return false;
    }

    @Override
    public MarkerFile read(String appTitle,
                           Window owner,
                           final File file,
                           MarkerFile.ProgressTracker tracker, BackgroundRunner backgroundRunner) throws IOException {
        ReadInfo readInfo = getReadInfo(file, tracker);

        try {
            return readUsing(readInfo, getFileSpecification(appTitle, owner, readInfo), backgroundRunner);
        } catch (InvalidDataException e) {
            // Wraps the checked data error so that the interface signature throws only
            // IOException.
            throw new IOException(e);
        }
    }

    private ReadInfo getReadInfo(File file, MarkerFile.ProgressTracker tracker) throws FileNotFoundException, IOException {
        ReadInfo readInfo = new ReadInfo(file, tracker, DEFAULT_N_MARKERS_TO_PRELOAD);
        readInfo.readHeadingsForDialog();
        return readInfo;
    }

}
