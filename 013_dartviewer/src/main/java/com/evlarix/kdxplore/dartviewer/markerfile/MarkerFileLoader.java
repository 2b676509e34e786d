/*
 * Picks one format reader for a local marker file, or builds marker data from a BrAPI variant set,
 * and in both cases hands the work to a BackgroundRunner task that reports through the cancel,
 * exception or success consumers. For a file, each candidate reader peeks at its own freshly
 * opened stream. The generic TableReader is dropped when a more specific reader also accepts, and
 * loading fails unless exactly one reader remains. For a variant set, the task fetches variants
 * and their marker positions, then streams the CSV of calls. From it the task builds marker
 * metadata columns (name, type, platform, then chromosome and position per map) and feeds
 * genotypes to a marker data creator chosen from the first rows of calls.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.brapi.v1.BrapiClient;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.MarkerPosition;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.Variant;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.VariantSet;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.util.Either;
import com.evlarix.util.Pair;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.privozo.util.BackgroundRunner;

/**
 * This class loads marker file meta data and genotyping data.  Each known {@link MarkerDataReader}
 * peeks at the file; the single reader that accepts it is then used to load the data
 * in a background task.
 * BrAPI variant sets can be loaded with {@link #readBrapiVariantSet}.
 * @see MarkerDataReader
 */
public class MarkerFileLoader
{
    /**
     * Fills the chromosome and position cells of a variant that has no position on a given map,
     * and the cells of padding rows.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Column indices into markerDataTemp; they must match the order of markerPrePosHeader, which
     * puts name at 0, type at 1 and platform at 2.
     */
    private static final int VARIANT_PLATFORM_INDEX = 2;
    private static final int VARIANT_TYPE_INDEX = 1;
    private static final int VARIANT_NAME_INDEX = 0;
    
    
    /**
     * Attempts to read in a marker file.
     * @param appTitle
     * @param file - The file to load.
     * @param owner - The Window to attach the thread used to load the file to.
     * @param backgroundRunner - The {@link BackgroundRunner} to use to load the file.
     * @param onCancel - The consumer to run on user cancellation.
     * @param onException - The consumer to run on an exception.
     * @param onSuccess - The consumer to run on the data loading successfully.
     * @throws BadMarkerFileException
     * @see BadMarkerFileException
     */
    public static void readMarkerFile(String appTitle, File file, Window owner, 
            BackgroundRunner backgroundRunner, 
            Consumer<CancellationException> onCancel, 
            Consumer<Throwable> onException, Consumer<MarkerData<?, ?>> onSuccess) throws BadMarkerFileException{
        // Candidate readers; iteration order of the HashSet does not matter because the outcome
        // depends only on which readers accept the file.
        Set<MarkerDataReader> fileReaders = new HashSet<MarkerDataReader>() {
                    private static final long serialVersionUID = 1L;

                    {
                    add(new DartReportMarkerFileReader(appTitle));
                    add(new HapmapMarkerFileReader());
                    add(new TableReader());
                }};
        // A missing path or a directory raises a RuntimeException, not a BadMarkerFileException.
        if (file.exists()) {
            if (file.isFile()) {
                
                List<Pair<InputStreamReader, MarkerDataReader>> supportedMakerFileReaders = fileReaders
                    .stream().map(e -> {InputStreamReader reader = null; 
                        try {
                            // Each reader gets its own stream on the file, so one reader's peek
                            // cannot consume input that another reader needs; an accepted reader's
                            // stream stays open and travels with it in the Pair.
                            reader = new InputStreamReader(new FileInputStream(file));
                            // A reader rejects the file by throwing one of the three caught
                            // exception types.
                            e.peek(reader);
                            return Pair.of(reader, e);
                        } catch (InvalidMarkerDataFormatException | IOException | InvalidMarkerException e1) {
                            // The reader is still null when the FileInputStream constructor threw,
                            // so there is nothing to close.
                            if (reader != null) {
                                try {
                                reader.close();
                                } catch (IOException e2) {
                                    //We can't close the stream so just leave it open
                                }
                            }
                            // Null marks a rejecting reader and is filtered out below.
                            return null;
                        }
                }).filter(e -> e != null).collect(Collectors.toList());
                
                
                // If HapmapMarkerFileReader and TableReader both accept, only the Hapmap pair
                // survives; if TableReader alone accepts, the list has size 1 and is kept.
                if (supportedMakerFileReaders.size() > 1) {
                    //Prefer a more specific reader over the generic TableReader
                    supportedMakerFileReaders = supportedMakerFileReaders.stream().filter(e -> !(e.second instanceof TableReader)).collect(Collectors.toList());
                }
                // With a single TableReader in the set, the filter above cannot empty a list of
                // two or more, so empty here means no reader accepted the file.
                if (supportedMakerFileReaders.isEmpty()) {
                    throw new BadMarkerFileException("File format not supported");
                } else if (supportedMakerFileReaders.size() > 1) {
                    //More than one specific reader accepted the file
                    throw new BadMarkerFileException("Could not determine format of this file");
                }
                //If we get here there is exactly 1 reader left
                MarkerDataReader markerDataReader = supportedMakerFileReaders.iterator().next().second;
                // Effectively final copy so the anonymous task below can capture the list.
                List<Pair<InputStreamReader, MarkerDataReader>> supportedMakerFileReadersF = supportedMakerFileReaders;
                LoadMarkerFileTask task = new LoadMarkerFileTask(appTitle, file,
                        owner, markerDataReader,
                        onCancel, onException, onSuccess, backgroundRunner) {

                // on closing of task, need to close the reader
                @Override
                public void onTaskComplete(MarkerData<?,?> markerFile) {
                    // The base completion handling runs first and the peek streams are closed only
                    // afterwards; a failing close is ignored so every remaining stream still gets
                    // a close attempt.
                    super.onTaskComplete(markerFile);
                    supportedMakerFileReadersF.forEach(e -> {
                        try {
                            e.first.close();
                        } catch (IOException e1) {
                            //We need to keep on trying to close the readers here
                        }
                    });
                }
            };
            // The load itself happens in the task; the caller learns the outcome only through
            // onCancel, onException or onSuccess.
            backgroundRunner.runBackgroundTask(task);
            } else {
                throw new RuntimeException(file.getName() + " is not a file");
            }
        } else {
            throw new RuntimeException(new FileNotFoundException(file.getName()));
        }
    }
    
    /**
     * Builds marker data for a BrAPI variant set in a background task; the anonymous
     * VariantSetReader does all fetching and parsing, and the task passes its result or failure to
     * the consumers.
     */
    public static void readBrapiVariantSet(String appTitle, BrapiClient brapiClient, VariantSet variantSet, Window owner, 
            BackgroundRunner backgroundRunner, 
            Consumer<CancellationException> onCancel, 
            Consumer<Throwable> onException, 
            Consumer<MarkerData<?, ?>> onSuccess) throws Exception {

        LoadBrapiVariantSetTask task = 
                new LoadBrapiVariantSetTask(appTitle, brapiClient, variantSet, new VariantSetReader() {
            @SuppressWarnings("resource")
            @Override
            public MarkerData<?, ?> read(String appTitle, Window owner, BrapiClient brapiClient, VariantSet variantSet,
                    IntegerProgressTracker tracker, BackgroundRunner backgroundRunner) 
                            throws Exception {
                try {
                    // One tick covers fetching the variant list; the tracker is then reset to two
                    // ticks per variant, one for each position fetch and one for each CSV data
                    // row, so 50 variants give 100 ticks.
                    tracker.initialise(1);
                    backgroundRunner.setProgressString("Retrieving variants...");
                    List<Variant> variants  = brapiClient.getVariants(variantSet.getVariantSetDbId());
                    tracker.initialise(2 * variants.size());
                    Map<String, Pair<Variant, List<MarkerPosition>>> variantName2Variant = new HashMap<>();

                    backgroundRunner.setProgressString("Retrieving " + variants.size() + " marker positions...");

                    List<Pair<Variant, Either<Exception, List<MarkerPosition>>>> variantMarkerPosPairs = variants
                            .parallelStream().map(variant -> {
                        Either<Exception, List<MarkerPosition>> either = null;
                        try {
                            List<MarkerPosition> markerPositions = brapiClient
                                    .getMarkerPosition(variant.getVariantDbId());
                            either = Either.right(markerPositions);
                        } catch (IOException e2) {
                            either = Either.left(e2);
                        }
                        // A false return from the tracker means the user cancelled; the
                        // CancellationException aborts the stream.
                        if (!tracker.accumulate()) {
                            throw new CancellationException();
                        }
                        return Pair.of(variant, either);
                    }).collect(Collectors.toList());
                    // get all variants that threw an exception
                    List<Pair<Variant, Either<Exception, List<MarkerPosition>>>> failedVariants = 
                            variantMarkerPosPairs.stream().filter(e -> e.getSecond().isLeft()).collect(Collectors.toList());
                    // For example, failures for variants 7 and 12 produce a message ending in "7,
                    // 12".
                    if (!failedVariants.isEmpty()) {
                        throw new Exception("Failed to retreive marker positions for variants: " + String.join(", ", failedVariants.stream().map(e -> String.valueOf(e.getFirst().getVariantDbId())).collect(Collectors.toList())));
                    }
                    
                    // Every name of a variant maps to the same pair of variant and positions, so a
                    // CSV row can be found by any of its names; a name shared by two variants is
                    // an error. Calling right() is valid here because any variant with a failed
                    // fetch has already caused an exception.
                    for (Pair<Variant, Either<Exception, List<MarkerPosition>>> variantMarkerPosPair : variantMarkerPosPairs) {
                        Variant variant = variantMarkerPosPair.getFirst();
                        for (String variantName : variant.getVariantNames()) {
                            if (variantName2Variant.containsKey(variantName)) {
                                throw new RuntimeException("Variant '" + variantName + "' (" + variant.getVariantDbId() + ") already exists from variant with id=" + variantName2Variant.get(variantName).getFirst().getVariantDbId());
                            }
                            Pair<Variant, List<MarkerPosition>> entry = Pair.of(variant, variantMarkerPosPair.getSecond().right());
                            variantName2Variant.put(variantName, entry);
                        }
                    }
                    
                    List<Pair<FileMetaDataName, ? extends MetaData>> sampleMetaData = new ArrayList<>();
                    
                    // Map names keep the order in which they are first met while walking the
                    // HashMap values, so column order follows HashMap iteration.
                    List<String> uniqueMapNames = variantName2Variant.values()
                            .stream().map(e -> e.second.stream().map(MarkerPosition::getMapName).collect(Collectors.toList()))
                            .flatMap(List::stream)
                            .distinct()
                            .collect(Collectors.toList());
                    
                    //Each list is a column that corresponds to a particular metadata col from markerMetaDataNames
                    List<List<String>> markerDataTemp = IntStream.range(0, 3 + 2 * uniqueMapNames.size()).mapToObj(i -> new ArrayList<String>()).collect(Collectors.toList());

                    
                    // Column layout is three fixed columns plus two per map: with maps A and B
                    // there are seven, VariantName, VariantType, PlatformName, A Chromosome, A
                    // Position, B Chromosome, B Position, and markerMetaDataNames index i names
                    // markerDataTemp column i.
                    final List<String> markerPrePosHeader = Arrays.asList("VariantName", "VariantType", "PlatformName");
                    final int markerPrePosHeaderSize = markerPrePosHeader.size();
                    List<String> markerMetaDataNames = new ArrayList<>(); // we'll use this instead through the remainder of this method
                    markerMetaDataNames.addAll(markerPrePosHeader);
                    markerMetaDataNames.addAll(uniqueMapNames.stream().map(e -> Arrays.asList(e + " Chromosome", e + " Position")).flatMap(List::stream).collect(Collectors.toList()));
                    
                    backgroundRunner.setProgressString("Parsing " + variantSet.getVariantCount() + "x" + variantSet.getCallSetCount() + " calls...");
                    InputStream variantSetInputStream = brapiClient.getVariantSetInputStream(variantSet);
                    // Single-element holder for the creator, which is set only once enough rows
                    // have been seen to decide the marker type.
                    MarkerDataCreator[] markerDataCreator = new MarkerDataCreator[1];

                    // The first CSV row is a header: its first cell is skipped and the rest are
                    // sample names. Each later row starts with the variant name, followed by one
                    // call per sample. String.split drops trailing empty fields, so a row whose
                    // last calls are blank is shorter than the header and is refused.
                    try (final BufferedReader br = new BufferedReader(new InputStreamReader(variantSetInputStream))) {
                        String line = br.readLine();
                        // An empty stream has no header row and is reported as a dataset with no
                        // data.
                        if (line == null) {
                            throw new BrapiDatasetErrorException("Dataset " + variantSet.getVariantSetName() + " has no data");
                        }
                        List<String> markerAndSampleNames = Arrays.asList(line.split(","));
                        List<String> sampleNames = markerAndSampleNames.subList(1, markerAndSampleNames.size());
                        // Sample metadata has one column, at index 0, holding the header cells
                        // after the first.
                        FileSampleMetaDataName fileSampleMetaDataName = new FileSampleMetaDataName("Sample Identifier");
                        MetaData sampleIdMetaData = new MetaData(0, fileSampleMetaDataName);
                        sampleIdMetaData.setValues(sampleNames);
                        sampleMetaData.add(Pair.of(fileSampleMetaDataName, sampleIdMetaData));
                        
                        int markerIdx = 0;
                        List<List<String>> someGenotypes = new ArrayList<>();
                        // The creator type is chosen from the distinct call values in the first 10
                        // data rows, which are buffered in someGenotypes until then.
                        int determineMarkerTypeAfter = 10;
                        while ((line = br.readLine()) != null) {
                            List<String> lineList = Arrays.asList(line.split(","));
                            String variantName = lineList.get(0);
                            Pair<Variant, List<MarkerPosition>> variantData = variantName2Variant.get(variantName);
                            if (variantData == null) {
                                // Every row must name a variant returned by getVariants.
                                throw new BrapiException("Variantset dataset " + variantSet.getVariantSetDbId() + " contained variant " + variantName + " but was not contained in variants lookup");
                            }
                            // Rows longer than the header pass this check, and their extra cells
                            // stay in genotypicValues.
                            if (lineList.size() < markerAndSampleNames.size()) {
                                throw new BrapiException("Variant " + variantName + " has " + (lineList.size() - 1) + " calls for " + sampleNames.size() + " samples");
                            }
                            Variant variant = variantData.getFirst();
                            List<MarkerPosition> positions = variantData.getSecond();
                            List<String> mapNames = positions.stream().map(MarkerPosition::getMapName).collect(Collectors.toList());
                            
                            markerDataTemp.get(VARIANT_NAME_INDEX).add(variantName);
                            markerDataTemp.get(VARIANT_TYPE_INDEX).add(variant.getVariantType());
                            markerDataTemp.get(VARIANT_PLATFORM_INDEX).add(variant.getPlatformName());
                            
                            // For map i the chromosome goes to column 3 + 2i and the position to
                            // column 3 + 2i + 1; a variant with no position on that map gets two
                            // empty cells, and with several positions on one map indexOf takes the
                            // first. Every column therefore grows by exactly one cell per row.
                            IntStream.range(0, uniqueMapNames.size()).forEach(i -> {
                                int indexOf = mapNames.indexOf(uniqueMapNames.get(i));
                                List<String> chromList = markerDataTemp.get(markerPrePosHeaderSize + 2 * i);
                                List<String> posList = markerDataTemp.get(markerPrePosHeaderSize + 2 * i + 1);
                                if (indexOf < 0) {
                                    chromList.add(EMPTY_STRING);
                                    posList.add(EMPTY_STRING);
                                } else {
                                    MarkerPosition markerPosition = positions.get(indexOf);
                                    chromList.add(markerPosition.getLinkageGroupName());
                                    posList.add(markerPosition.getPosition().toString());
                                }
                            });
                            
                            List<String> genotypicValues = lineList.subList(1, lineList.size());
                            // Rows 0 to 9 are buffered. At row 10 the creator is built from the
                            // distinct values of those ten buffered rows, not including row 10;
                            // the buffered rows are added in order, then row 10, and every later
                            // row is added directly.
                            if (markerIdx < determineMarkerTypeAfter) {
                                someGenotypes.add(genotypicValues);
                            } else if (markerIdx == determineMarkerTypeAfter) {
                                markerDataCreator[0] = 
                                        HapmapMarkerFileReader.getMarkerDataCreator(
                                                someGenotypes
                                                .stream()
                                                .flatMap(List::stream)
                                                .collect(Collectors.toSet()));
                                for (List<String> genotypes : someGenotypes) {
                                    markerDataCreator[0].addMarker(genotypes);
                                }
                                markerDataCreator[0].addMarker(genotypicValues);
                            } else { 
                                markerDataCreator[0].addMarker(genotypicValues);
                            }
                            if (!tracker.accumulate()) {
                                throw new CancellationException();
                            }
                            markerIdx++;
                        }
                        
                        // If the CSV had 10 or fewer data rows, the creator was never built in the
                        // loop, so it is built here from whatever was buffered; with no data rows
                        // at all it is built from an empty set and receives no markers.
                        if (markerIdx <= determineMarkerTypeAfter) {
                            markerDataCreator[0] = 
                                    HapmapMarkerFileReader.getMarkerDataCreator(
                                            someGenotypes
                                            .stream()
                                            .flatMap(List::stream)
                                            .collect(Collectors.toSet()));
                            for (List<String> genotypes : someGenotypes) {
                                markerDataCreator[0].addMarker(genotypes);
                            }
                        }
                    } catch (IOException e) {
                        throw e;
                    }
                    // Marks the end of marker input before the marker data is created from the
                    // creator.
                    markerDataCreator[0].parsingMarkerCompleted();
                    // Each markerDataTemp column becomes a marker metadata entry whose index is
                    // its column position and whose name comes from markerMetaDataNames at the
                    // same index.
                    List<Pair<FileMetaDataName, ? extends MetaData>> markerMetaData = 
                            IntStream.range(0, markerDataTemp.size())
                            .mapToObj(i ->  {
                                FileMetaDataName fMDN = new FileMarkerMetaDataName(markerMetaDataNames.get(i));
                                MetaData mD = new MetaData(i, fMDN);
                                mD.setValues(markerDataTemp.get(i));
                                return Pair.of(fMDN, mD);
                            })
                            .collect(Collectors.toList());
                    String basename = variantSet.getVariantSetName();
                    // The result is named after the variant set and placed under the user's home
                    // directory.
                    File parentFile = new File(System.getProperty("user.home"));
                    
                    // Each padding row has one cell per marker metadata column, and the first cell
                    // is "#".
                    List<String> paddingLine = IntStream.range(0, markerMetaData.size()).mapToObj(i -> EMPTY_STRING).collect(Collectors.toList());
                    paddingLine.set(0, "#"); // padding rows start with '#'
                    // One padding row is made for each sample metadata row after the first;
                    // sampleMetaData holds only Sample Identifier here, so the list is empty, and
                    // any rows it did hold would share one list instance.
                    List<List<String>> padding = IntStream.range(0, sampleMetaData.size()-1).mapToObj(i -> paddingLine).collect(Collectors.toList());
                    boolean sampleLabelsIncluded = true;
                    // Sample labels are included and tab is the delimiter passed to the creator.
                    return markerDataCreator[0].createMarkerData(markerMetaData, sampleMetaData, 
                            padding, Delimiter.TAB, sampleLabelsIncluded, basename, parentFile);
                } catch(IOException e) {
                    throw e;
                } catch (Throwable t) {
                    throw t;
                }
            }
        }, owner, onCancel, onException, onSuccess, backgroundRunner);
        backgroundRunner.runBackgroundTask(task);
    }
}
