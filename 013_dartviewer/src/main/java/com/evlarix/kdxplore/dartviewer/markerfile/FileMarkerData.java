/*
 * Holds a genotype call matrix, markers by samples, together with per-marker and per-sample
 * metadata columns, and serves both to the viewer. Each dimension's metadata lives in an
 * OrigionalMetaDataMap that holds the columns read from the file, imported columns and calculated
 * columns. Calculated columns are registered as placeholders whose supplier runs the recalculator
 * over each marker's or sample's nucleotide array. getIncluded turns metadata and genotype filters
 * into included sets; the order and graph-data methods sort index lists by chosen metadata.
 * exportTo writes the included rows back in file layout: sample metadata rows first, then one line
 * per marker, or two when a TwoRowConverter is present.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.BadRecalculationException;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.MetaDataDisplayData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerdata.GenotypicData;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.GenotypicDataProvider;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParser;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParserDimension;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerCalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NoRecalulationRequired;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NotRecalculatable;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleCalculatorName;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalMetaDataPlaceholder;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaDataPlaceholder;
import com.evlarix.kdxplore.dartviewer.metadata.NumericalMetaDataPlaceholder;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterCount;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MarkerSample;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.AllIncluded;
import com.evlarix.kdxplore.dartviewer.sample.Included;
import com.evlarix.kdxplore.dartviewer.sample.PartiallyIncluded;
import com.evlarix.kdxplore.dartviewer.sample.SortData;
import com.evlarix.kdxplore.dartviewer.util.Util;
import com.evlarix.util.Check;
import com.evlarix.util.Pair;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.Bag;
import org.apache.commons.collections4.bag.HashBag;

/**
 * The type parameters tie the marker-wise and sample-wise nucleotide array types to the genotypic
 * data and the recalculator. The caches, parser dimensions and calculated metadata below therefore
 * all produce and consume matching array types.
 */
public class FileMarkerData<MarkerNAD extends NucleotideArrayData<String>, SampleNAD extends NucleotideArrayData<String>, GD extends GenotypicData<MarkerNAD, SampleNAD>, R extends Recalculator<MarkerNAD, SampleNAD>>
        extends CalculatedSampleMetaDataNameProvider implements MarkerData<MarkerNAD, SampleNAD>, MarkerDataInfo {

    /**
     * getRecommendedScaleFactor returns this value unconditionally.
     */
    public static final double SCALE_FACTOR_MINIMUM = 1.0;

    /**
     * Adapter that gives the recalculator parser the counts and filtered rows or columns of
     * genotypicData. It reads the genotypicData field at call time, so it only works once the
     * constructor has assigned that field. Every parser from getRecalculatorParser and both
     * createXNucleotideArrayDataCache methods read genotypes through it.
     */
    private final GenotypicDataProvider<MarkerNAD, SampleNAD> genotypicDataProvider = new GenotypicDataProvider<MarkerNAD, SampleNAD>() {

        @Override
        public int getMarkerCount() {
            return FileMarkerData.this.getMarkerCount();
        }

        @Override
        public int getSampleCount() {
            return FileMarkerData.this.getSampleCount();
        }

        @Override
        public SampleNAD getFilteredSample(int sampleIdx, IndexFilter markerIndexsToOutput) {
            // Builds one sample's calls, limited to the marker indexes that the filter lets
            // through.
            return genotypicData.createSampleNucleotideArrayData(sampleIdx, markerIndexsToOutput);
        }

        @Override
        public MarkerNAD getFilteredMarker(int markerIdx, IndexFilter sampleIndexsToOutput) {
            // Builds one marker's calls, limited to the sample indexes that the filter lets
            // through.
            return genotypicData.createMarkerNucleotideArrayData(markerIdx, sampleIndexsToOutput);
        }

        @Override
        public String getMissing() {
            return genotypicData.getMissingValue();
        }

    };

    /**
     * These suppliers name calculated columns in addCalculators and getMetaData, and the public
     * getters hand them out. The two metadata maps below are given their own provider instances,
     * separate from these.
     */
    private final MetaDataNameSupplier calculatedMarkerMetadatanameProvider = new CalculatedMarkerMetaDataNameProvider();
    private final MetaDataNameSupplier calculatedSampleMetadatanameProvider = new CalculatedSampleMetaDataNameProvider();

    /**
     * Marker-side store: file columns in file order, imported columns, calculated placeholders and
     * the chosen identifier column.
     */
    protected final OrigionalMetaDataMap markerMetaDataMap = new OrigionalMetaDataMap(
            new CalculatedMarkerMetaDataNameProvider());

    /**
     * Sample-side store with the same structure as the marker map. Its identifier supplies sample
     * ids for graphs and getSampleId.
     */
    protected final OrigionalMetaDataMap sampleMetaDataMap = new OrigionalMetaDataMap(
            new CalculatedSampleMetaDataNameProvider());

    private final R recalculator;

    private final GD genotypicData;

    private final String basename;

    private final File parentFile;

    /**
     * Cells written before the sample values on each sample metadata row of an export, indexed by
     * that row's position. The last row uses the marker column headers instead, so it needs no
     * padding entry.
     */
    private final List<List<String>> padding;

    /**
     * Supplies both the string written between exported cells and the display value returned by
     * getDelimiter.
     */
    private final Delimiter delimiter;

    private final boolean sampleLabelsIncluded;

    /**
     * Used when getMarkerMetaData receives a null cache. It describes each marker across every
     * sample, and it asks the parser again on every get instead of storing results.
     */
    private final NucleotideArrayDataCache<MarkerNAD> defaultMarkerCache;

    /**
     * The sample-side counterpart of defaultMarkerCache, covering every marker for each sample.
     */
    private final NucleotideArrayDataCache<SampleNAD> defaultSampleCache;

    /**
     * When this is non-null, export writes each marker as a ref line followed by a snp line, built
     * through this converter. When it is null, export writes one line per marker with the raw
     * calls.
     */
    private final TwoRowConverter twoRowConverter;

    /**
     * Preconditions: every metadata column must have exactly one value per marker or sample. Both
     * metadata lists must also be non-empty, because the identifiers are taken from the last
     * sample column and the first marker column.
     */
    public FileMarkerData(R dataRecalculator, List<Pair<FileMetaDataName, ? extends MetaData>> markerMetaData,
            List<Pair<FileMetaDataName, ? extends MetaData>> sampleMetaData, GD genotypicData, String basename,
            File parentFile, List<List<String>> padding, Delimiter delimiter, boolean sampleLabelsIncluded,
            TwoRowConverter twoRowConverter) {
        super();

        this.twoRowConverter = twoRowConverter;

        // The counts are checked before anything is stored, so a mismatched file fails with a
        // RuntimeException instead of leaving a half-built object.
        verifyCountMatch(markerMetaData, genotypicData.getMarkerCount());
        verifyCountMatch(sampleMetaData, genotypicData.getSampleCount());

        this.recalculator = dataRecalculator;

        // Columns go into the maps in list order, which becomes the order getFileMetaDataNames
        // reports and export writes.
        for (Pair<FileMetaDataName, ? extends MetaData> pair : markerMetaData) {
            markerMetaDataMap.put(pair.getFirst(), pair.getSecond());
        }
        for (Pair<FileMetaDataName, ? extends MetaData> pair : sampleMetaData) {
            sampleMetaDataMap.put(pair.getFirst(), pair.getSecond());
        }
        // This must be assigned before the caches below are built, because their initialisers call
        // getSampleCount and getMarkerCount, and those read genotypicData.
        this.genotypicData = genotypicData;

        this.basename = basename;
        this.parentFile = parentFile;
        this.padding = padding;
        this.delimiter = delimiter;

        this.sampleLabelsIncluded = sampleLabelsIncluded;

        // The sample identifier defaults to the last sample column and the marker identifier to
        // the first marker column. The setters return false for an unknown name, and that result
        // is ignored here.
        setSampleMetaDataNameIdentifier(
                sampleMetaDataMap.getFileMetaDataNames().get(sampleMetaDataMap.getFileMetaDataNames().size() - 1));

        setMarkerMetaDataNameIdentifier(markerMetaDataMap.getFileMetaDataNames().get(0));

        // Built once per instance. Its recalculator parser dimension is fixed at construction,
        // while each get rebuilds the marker's data for all samples.
        defaultMarkerCache = new NucleotideArrayDataCache<MarkerNAD>() {
            private final RecalculatorParserDimension<MarkerNAD> recalculatorParserDimension = getMarkerRecalculatorParserDimension(
                    getRecalculatorParser());
            // The one-argument filter is sized to the sample count and paired with an AllIncluded
            // of the same size, so the cache reports every sample as included.
            private final IndexFilter indiciesArray = new SimpleIndexFilter(getSampleCount());
            private final Included allSampleIncluded = new AllIncluded(getSampleCount());

            @Override
            public Included getOtherDimIncluded() {
                return allSampleIncluded;
            }

            @Override
            public MarkerNAD get(int primaryDimIdx) {
                return recalculatorParserDimension.getFiltered(primaryDimIdx, indiciesArray);
            }
        };

        defaultSampleCache = new NucleotideArrayDataCache<SampleNAD>() {
            private final RecalculatorParserDimension<SampleNAD> recalculatorParserDimension = getSampleRecalculatorParserDimension(
                    getRecalculatorParser());
            // The mirror of the marker cache: a filter sized to the marker count and an
            // all-included marker set.
            private final IndexFilter indiciesArray = new SimpleIndexFilter(getMarkerCount());
            private final Included allMarkerIncluded = new AllIncluded(getMarkerCount());

            @Override
            public SampleNAD get(int sampleIdx) {
                return recalculatorParserDimension.getFiltered(sampleIdx, indiciesArray);
            }

            @Override
            public Included getOtherDimIncluded() {
                return allMarkerIncluded;
            }
        };

        // Calculators are registered only after both default caches exist. The placeholder
        // suppliers call getMarkerMetaData or getSampleMetaData with a null cache, which falls
        // back to those caches.
        RecalculatorParser<?, MarkerNAD, SampleNAD> recalculatorParser = getRecalculatorParser();

        Map<MarkerCalculatorName, ?> allMarkerMetaDataRecalculatorsUnknownGenotype = recalculatorParser
                .getAllMarkerMetaDataRecalculatorsUnknownGenotype();

        // The "UnknownGenotype" set of marker recalculators becomes marker placeholders. When a
        // placeholder's supplier runs, it computes the column over the default cache with no
        // progress tracker.
        addCalculators(allMarkerMetaDataRecalculatorsUnknownGenotype, markerMetaDataMap,
                metaDataName -> getMarkerMetaData(metaDataName, null, null), calculatedMarkerMetadatanameProvider);

        addCalculators(recalculatorParser.getAllSampleMetaDataRecalculatorsUnknownGenotype(), sampleMetaDataMap,
                metaDataName -> getSampleMetaData(metaDataName, null, null), calculatedSampleMetadatanameProvider);
    }

    /**
     * Compares each column's string value count with the dimension size. For example, with 3
     * samples, a sample column holding 4 values throws, and the message names that column and both
     * counts.
     */
    private static void verifyCountMatch(List<Pair<FileMetaDataName, ? extends MetaData>> metaDataNameWithMetaData,
            int dimensionCount) {
        for (Pair<FileMetaDataName, ? extends MetaData> mD : metaDataNameWithMetaData) {
            MetaData metaData = mD.getSecond();
            int metaDataCount = metaData.getStringValues().length;
            if (metaDataCount != dimensionCount) {
                throw new RuntimeException("Internal error, " + mD.getFirst() + " of data point count " + metaDataCount
                        + " did not match genotypic data count of " + dimensionCount);
            }
        }
    }

    @Override
    public MarkerType getMarkerType() {
        // The recalculator itself serves as the marker type.
        return getRecalculator();
    }

    public List<MetaData> getNumericMarkerMetaData() {
        // Keeps only the numeric columns among those getMarkerMetaData returns, so the result may
        // be empty.
        return Arrays.asList(getMarkerMetaData()).stream().filter(e -> e.isNumeric()).collect(Collectors.toList());
    }

    /**
     * Returns two things: an exclusion count for each filter, and the set of indexes that no
     * filter excludes. Every filter is tested on every index with no early exit, so each count is
     * independent. For example, with 5 values, where A excludes {1,2} and B excludes {2,4}, both
     * counts are 2 of 5 and the kept set is {0,3}. A null or empty filter list keeps every index
     * and returns an empty map.
     */
    private static Pair<Map<MetaDataFilter, FilterCount>, Set<Integer>> collectUsedIndiciesList(
            List<MetaDataFilter> filters, int nValues, OrigionalMetaDataMap dataMap) {

        if (Check.isEmpty(filters)) {
            Set<Integer> indicies = IntStream.range(0, nValues).mapToObj(i -> i).collect(Collectors.toSet());
            return Pair.of(Collections.emptyMap(), indicies);
        }

        int filterCount = filters.size();
        // One counter per filter, all starting at zero, and incremented whenever that filter
        // excludes an index.
        int[] filterExcludeCounts = IntStream.range(0, filterCount).map(i -> 0).toArray();

        Set<Integer> indicies = new HashSet<>(nValues);
        for (int index = 0; index < nValues; index++) {
            // A copy of the loop variable, so the anonymous classes below can capture a value that
            // does not change.
            int valueIndex = index;

            boolean shouldExclude = false;
            for (int i = 0; i < filterCount; i++) {
                MetaDataFilter mf = filters.get(i);

                // Resolves a metadata name to the current index's string and float values. It
                // returns null when the map has no such column, which leaves the filter to decide
                // how to treat an unknown name.
                Function<MetaDataName, FloatAndStringValues> valueForMetaDataName = new Function<MetaDataName, FloatAndStringValues>() {

                    @Override
                    public FloatAndStringValues apply(MetaDataName name) {
                        MetaData mmd = dataMap.get(name);
                        if (mmd != null) {
                            return new FloatAndStringValues() {

                                @Override
                                public String getStringValue() {
                                    return mmd.getStringValue(valueIndex);
                                }

                                @Override
                                public float getFloatValue() {
                                    return mmd.getFloatValue(valueIndex);
                                }
                            };
                        }
                        return null;
                    }
                };

                if (mf.shouldExclude(valueForMetaDataName)) {

                    shouldExclude = true;
                    filterExcludeCounts[i]++;
                }
            }

            if (!shouldExclude) {
                indicies.add(index);
            }
        }

        // Pairs each filter with its count over all nValues. If two filters are equal, the merge
        // keeps the first entry, so a duplicate collapses into one map key.
        Map<MetaDataFilter, FilterCount> filter2Counts = IntStream.range(0, filterCount).mapToObj(i -> i)
                .collect(Collectors.toMap(filterIdx -> filters.get(filterIdx),
                        filterIdx -> new FilterCount(filterExcludeCounts[filterIdx], nValues),
                        (first, second) -> first)); // equal filters have equal counts
        return Pair.of(filter2Counts, indicies);
    }

    /**
     * Returns null when no sample identifier is set, instead of looking up a null name.
     */
    private MetaData getSampleIDMetaData() {
        MetaDataName identifier = sampleMetaDataMap.getIdentifier();
        return identifier != null ? sampleMetaDataMap.get(identifier) : null;
    }

    /**
     * Sorts the indexes 0..valueCount-1 by the given metadata and sort-order pairs using
     * Util.recursiveSort. The included set is passed through unchanged to the GraphOrder.
     */
    private static GraphOrder createOneDimensionalGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder,
            Included included, int valueCount) {

        List<Integer> indexInSortOrder = IntStream.range(0, valueCount).mapToObj(i -> i).collect(Collectors.toList());
        Util.recursiveSort(indexInSortOrder, metaDataSortOrder);

        return new GraphOrder(metaDataSortOrder, indexInSortOrder, included);
    }

    /**
     * Builds one display entry per index, in original index order. Each entry carries its index,
     * the element at the same position of the sorted list, its inclusion flag, its id, and its
     * value. For example, if sorting gives [2,0,1], entry 0 is paired with 2. The id column must
     * be non-null, since all its strings are read up front.
     */
    private static GraphData createOneDimensionalGraphData(MetaData mmdToGraph,
            List<Pair<MetaData, SortOrder>> metaDataSortOrder, MetaData id, Included included, int valueCount) {

        String[] idValues = id.getStringValues();

        float[] mmdToGraphFloatValues;

        // With no column or a categorical one, the float value is NaN. With no column at all, the
        // string value is "".
        if (mmdToGraph == null || !mmdToGraph.isNumeric()) {
            mmdToGraphFloatValues = null;
        } else {
            mmdToGraphFloatValues = mmdToGraph.getFloatValues();
        }

        List<MetaDataDisplayData> mmdList = new ArrayList<>(valueCount);

        List<Integer> indexInSortOrder = IntStream.range(0, valueCount).mapToObj(i -> i).collect(Collectors.toList());
        Util.recursiveSort(indexInSortOrder, metaDataSortOrder);
        for (int index = 0; index < valueCount; index++) {
            String idValue = idValues[index];

            float fv = mmdToGraphFloatValues == null ? Float.NaN : mmdToGraphFloatValues[index];

            mmdList.add(new MetaDataDisplayData(index, indexInSortOrder.get(index), included.containsIndex(index),
                    idValue, fv, mmdToGraph == null ? "" : mmdToGraph.getStringValue(index)));
        }

        return new GraphData(mmdToGraph, mmdList, metaDataSortOrder, indexInSortOrder, included);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[ " + getBasename() + "], nSamples=" + getSampleCount() + " , nMarkers="
                + getMarkerCount();
    }

    /**
     * Registers one placeholder per calculator. Each gets a calculated name built from the
     * calculator's name and an index that continues after the existing columns. For example, with
     * 4 columns already reported and 3 calculators, the placeholders get indexes 4, 5 and 6, in
     * the map's iteration order.
     */
    private static <C extends CalculatorName> void addCalculators(Map<C, ?> map,
            OrigionalMetaDataMap origionalMetaDataMap, Function<MetaDataName, MetaData> calcMetaDataFunc,
            MetaDataNameSupplier metaDataNameSupplier) {

        int idx = origionalMetaDataMap.getMetaDataFromReport().size();
        for (Map.Entry<C, ?> entry : map.entrySet()) {
            CalculatedMetaDataName key = metaDataNameSupplier.createCalculatedMetaDataName(entry.getKey().name(),
                    entry.getKey());

            // Only Long and Float recalculators make numeric placeholders; every other value type
            // becomes categorical.
            boolean isNumeric = entry.getValue() instanceof LongMetaDataRecalculator
                    || entry.getValue() instanceof FloatMetaDataRecalculator;

            MetaDataPlaceholder metaDataPlaceholder = isNumeric ? new NumericalMetaDataPlaceholder(idx, key)
                    : new CategoricalMetaDataPlaceholder(idx, key);

            // The supplier closes over the calculated name, so evaluating it later computes
            // exactly this column.
            Supplier<MetaData> supplier = () -> calcMetaDataFunc.apply(key);
            origionalMetaDataMap.createPlaceholder(key, metaDataPlaceholder, supplier);
            idx++;
        }
    }

    @Override
    public int getMarkerCount() {
        return genotypicData.getMarkerCount();
    }

    @Override
    public int getSampleCount() {
        return genotypicData.getSampleCount();
    }

    @Override
    public void report(PrintStream ps, boolean detailed) {
        // Prints the basename, the marker and sample counts and the number of file marker columns.
        // With detailed, it also prints one line per marker column from the report list.
        ps.println("MarkerFile: " + getBasename());
        ps.println("\t# DataRows: " + getMarkerCount());
        ps.println("\t# Samples: " + getSampleCount());
        ps.println("\t# MetaData: " + getMarkerMetaDataCount());
        if (detailed) {
            for (MetaData md : markerMetaDataMap.getMetaDataFromReport()) {
                ps.println("  " + md);
            }
        }
    }

    /**
     * Lets getMetaData walk either dimension with one loop. The implementation says which
     * dimension is primary and how large each dimension is.
     */
    interface FilteredGraphDataParser<SelectedNAD extends NucleotideArrayData<String>, MarkerNAD extends NucleotideArrayData<String>, SampleNAD extends NucleotideArrayData<String>> {
        /**
         *
         * @param recalculatorParser
         * @return Parser which returns SelectedNAD for the first dimension
         */
        RecalculatorParserDimension<? extends SelectedNAD> recalcParser(
                RecalculatorParser<String, MarkerNAD, SampleNAD> recalculatorParser);

        /**
         * The number of items a calculated column gets one value for.
         */
        int getPrimaryDimensionSize();

        int getSecondaryDimensionSize();

    }

    /**
     * Adds a lookup of the typed recalculator for a calculator name, typed to the primary
     * dimension's array type.
     */
    interface FilteredGraphDataParserWithCalculator<C extends CalculatorName, SelectedNAD extends NucleotideArrayData<String>, MarkerNAD extends NucleotideArrayData<String>, SampleNAD extends NucleotideArrayData<String>, R extends Recalculator<MarkerNAD, SampleNAD>>
            extends FilteredGraphDataParser<SelectedNAD, MarkerNAD, SampleNAD> {

        TypedRecalculator<?, String, SelectedNAD> getTypedRecalculator(
                OneRowRecalculatorParser<MarkerNAD, SampleNAD, R> recalculatorParser, C calculatorName);

    }

    /**
     * describes the export operation
     */
    public static class ExportResults extends RecalculationSummary {
        /**
         * The number of markers and samples written. Each bag counts, per filter, how many
         * excluded items that filter was the first in list order to exclude.
         */
        public final int markersOutput;
        public final int samplesOutput;
        public final Bag<MetaDataFilter> markersExcludedByBag;
        public final Bag<MetaDataFilter> samplesExcludedByBag;

        public ExportResults(DimensionRecalculationSummary markersRecalculationSummary,
                DimensionRecalculationSummary sampleRecalculationSummary, int markersOutput, int samplesOutput,
                Bag<MetaDataFilter> markersExcludedByBag, Bag<MetaDataFilter> samplesExcludedByBag) {
            super(markersRecalculationSummary, sampleRecalculationSummary);

            this.markersOutput = markersOutput;
            this.samplesOutput = samplesOutput;
            this.markersExcludedByBag = markersExcludedByBag;
            this.samplesExcludedByBag = samplesExcludedByBag;
        }
    }

    /**
     * Exports with the delimiter string of the imported file and a new recalculator parser.
     */
    @Override
    public ExportResults exportTo(PrintStream ps, SortData sortData, IntegerProgressTracker tracker)
            throws BadRecalculationException {

        return exportFormat(ps, sortData, delimiter.getFileString(), getRecalculatorParser(), tracker,
                sampleLabelsIncluded);
    }

    /**
     * Writes in three passes, each driving the optional tracker: sample metadata rows, then a
     * snapshot of every marker column, then the marker lines. If accumulate returns false, the
     * method throws CancellationException, and whatever was printed so far stays in the stream.
     */
    private ExportResults exportFormat(PrintStream out, SortData sortData, String delimiter,
            RecalculatorParser<String, MarkerNAD, SampleNAD> recalculatorParser, IntegerProgressTracker tracker,
            boolean includeSampleLabels) throws BadRecalculationException {
        GraphOrder markerGraphOrder = sortData.getMarkerGraphOrder();
        GraphOrder sampleGraphOrder = sortData.getSampleGraphOrder();
        List<MetaDataFilter> markerFilters = sortData.getMarkerFilters();
        List<MetaDataFilter> sampleFilters = sortData.getSampleFilters();
        // Markers and samples are written in the order the graph orders give their included
        // indexes. Excluded items are left out entirely.
        List<Integer> markerIndexsToOutput = IntStream.range(0, markerGraphOrder.getIncludedValueCount())
                .mapToObj(i -> markerGraphOrder.getIncludedIndex(i)).collect(Collectors.toList());
        List<Integer> sampleIndexsToOutput = IntStream.range(0, sampleGraphOrder.getIncludedValueCount())
                .mapToObj(i -> sampleGraphOrder.getIncludedIndex(i)).collect(Collectors.toList());

        List<FileMetaDataName> metaDataNamesFromReport = markerMetaDataMap.getFileMetaDataNames();

        HashBag markerExcludedBag = new HashBag();
        HashBag sampleExcludedBag = new HashBag();

        List<FileMetaDataName> sampleMetaDataNames = sampleMetaDataMap.getFileMetaDataNames();
        if (tracker != null) {
            // The tracker's total is the sample rows, plus the marker columns, plus the markers to
            // output.
            tracker.initialise(sampleMetaDataNames.size() + metaDataNamesFromReport.size() + markerIndexsToOutput.size());
        }

        // Each sample metadata column becomes one output row: padding cells, then that column's
        // value for each output sample. For example, padding ["",""] with samples [3,1] gives "",
        // "", value 3, value 1.
        for (int sampleRow = 0; sampleRow < sampleMetaDataNames.size(); sampleRow++) {
            FileMetaDataName fileMetaDataName = sampleMetaDataNames.get(sampleRow);
            List<Integer> indiciesToOutput = sampleIndexsToOutput;
            MetaData metaData = sampleMetaDataMap.get(fileMetaDataName);
            StringBuilder sb = new StringBuilder();

            // Values are read by original sample index, so the column must span all samples.
            List<String> metaDataAsString = indiciesToOutput.stream()
                    .map(i -> metaData.getStringValues()[i.intValue()]).collect(Collectors.toList());

            // the last sample row carries the marker meta data column headers instead of padding
            List<String> paddingLine = sampleRow != sampleMetaDataNames.size() - 1 ? padding.get(sampleRow)
                    : markerMetaDataMap.getFileMetaDataNames().stream().map(e -> e.getID()).collect(Collectors.toList());

            List<String> line = new ArrayList<>(paddingLine);
            line.addAll(metaDataAsString);
            sb.append(String.join(delimiter, line));
            out.println(sb.toString());

            if (tracker != null && !tracker.accumulate()) {
                throw new CancellationException("Cancelled by user");
            }
        }

        List<MetaData> markerMetaDataToExport = new ArrayList<>();
        List<MetaData> snpMarkerMetaDataToExport = new ArrayList<>();
        boolean isTwoRow = twoRowConverter != null;

        // The marker columns come from the file names only, so calculated and imported columns are
        // not exported.
        for (MetaDataName metaDataName : metaDataNamesFromReport) {
            MetaData metaData = createIncludedMarkerMetaData(metaDataName, sortData.getMarkerGraphOrder().getIncludedRows());
            markerMetaDataToExport.add(metaData);

            if (isTwoRow) {
                // In two-row mode, every file marker column must be a TwoRowMetaData. Its snp
                // companion supplies the metadata cells of each marker's second line.
                MetaData snpMetaData = createIncludedMetaData(metaDataName, ((TwoRowMetaData) markerMetaDataMap.get(metaDataName)).getSnpMetaData(),
                        sortData.getMarkerGraphOrder().getIncludedRows(), rp -> getMarkerRecalculatorParserDimension(rp));
                snpMarkerMetaDataToExport.add(snpMetaData);
            }

            if (tracker != null && !tracker.accumulate()) {
                throw new CancellationException("Cancelled by user");
            }
        }

        for (Integer markerIdx : markerIndexsToOutput) {

            // Calls are read by original marker and sample index, in output sample order.
            List<String> singleFilteredCallValues = sampleIndexsToOutput.stream()
                    .map(sampleIdx -> genotypicData.getCallValue(markerIdx, sampleIdx)).collect(Collectors.toList());

            if (isTwoRow) {

                // The first line carries the metadata and the converter's ref value for each call.
                // The second line carries the snp metadata and the snp value for each call. A call
                // the converter rejects aborts the export as a RuntimeException.
                try {
                    StringBuilder sb = new StringBuilder();
                    String sep = "";
                    for (MetaData metaData : markerMetaDataToExport) {
                        // The snapshots hold every marker's value, so lookup by original marker
                        // index stays valid after filtering.
                        sb.append(sep).append(metaData.getStringValue(markerIdx));
                        sep = delimiter;
                    }
                    for (String g : singleFilteredCallValues) {
                        sb.append(delimiter).append(twoRowConverter.getRef(g));
                    }
                    out.println(sb.toString());

                    sb = new StringBuilder();
                    sep = "";
                    for (MetaData metaData : snpMarkerMetaDataToExport) {
                        sb.append(sep).append(metaData.getStringValue(markerIdx));
                        sep = delimiter;
                    }
                    for (String g : singleFilteredCallValues) {
                        sb.append(delimiter).append(twoRowConverter.getSnp(g));
                    }
                    out.println(sb.toString());

                } catch (InvalidMarkerException ex) {
                    throw new RuntimeException(ex);
                }

                if (tracker != null && !tracker.accumulate()) {
                    throw new CancellationException("Cancelled by user");
                }
            } else {
                // One row
                StringBuilder sb = new StringBuilder();
                String sep = "";
                for (MetaData metaData : markerMetaDataToExport) {
                    sb.append(sep).append(metaData.getStringValue(markerIdx));
                    sep = delimiter;
                }
                for (String g : singleFilteredCallValues) {
                    sb.append(delimiter).append(g);
                }
                out.println(sb.toString());
            }

            if (tracker != null && !tracker.accumulate()) {
                throw new CancellationException("Cancelled by user");
            }
        }

        // Attributes excluded samples, and then excluded markers, to the first filter that rejects
        // them.
        buildSummary(sampleIndexsToOutput, getSampleCount(), sampleMetaDataMap, sampleFilters,
                (Bag<MetaDataFilter>) sampleExcludedBag);
        buildSummary(markerIndexsToOutput, getMarkerCount(), markerMetaDataMap, markerFilters,
                (Bag<MetaDataFilter>) markerExcludedBag);

        // Markers are summarised over all names getMarkerMetaData returns, while samples are
        // summarised over the sample file column names only.
        List<MetaDataName> markerMetaDataNames = Arrays.asList(getMarkerMetaData()).stream()
                .map(e -> e.getMetaDataName()).collect(Collectors.toList());

        Map<MarkerCalculatorName, MetaDataRecalculator<String, MarkerNAD, ?>> allMarkerMetaDataRecalculators = recalculatorParser
                .getAllMarkerMetaDataRecalculators();
        RecalculationSummary.DimensionRecalculationSummary markersRecalculationSummary = getRecalculationSummary(
                allMarkerMetaDataRecalculators, markerMetaDataNames);

        Map<SampleCalculatorName, MetaDataRecalculator<String, SampleNAD, ?>> allSampleMetaDataRecalculators = recalculatorParser
                .getAllSampleMetaDataRecalculators();
        RecalculationSummary.DimensionRecalculationSummary samplesRecalculationSummary = getRecalculationSummary(
                allSampleMetaDataRecalculators, sampleMetaDataNames);

        return new ExportResults(markersRecalculationSummary, samplesRecalculationSummary, markerIndexsToOutput.size(),
                sampleIndexsToOutput.size(), (Bag<MetaDataFilter>) markerExcludedBag,
                (Bag<MetaDataFilter>) sampleExcludedBag);

    }

    /**
     * Sorts each dataset column into four lists by the recalculator assigned to its calculator
     * name. The lists are: no recalculation needed, cannot recalculate, recalculated, and unknown.
     * A name whose calculator has no entry gets null, which fails every instanceof test, so it
     * lands in unknown.
     */
    private <M extends MetaDataName, C extends CalculatorName, T, MDR extends MetaDataRecalculator<T, ?, ?>> RecalculationSummary.DimensionRecalculationSummary getRecalculationSummary(
            Map<C, MDR> metaDataRecalculators, Collection<M> metaDataInDataset) {
        Function<Predicate<MDR>, List<String>> getMetaDataNamesOfCalcType = predicate -> {
            return metaDataInDataset.stream().filter(metaDataName -> {
                CalculatorName assignedCalculator = metaDataName.getAssignedCalculator();
                MDR metaDataRecalculator = metaDataRecalculators.get(assignedCalculator);
                return predicate.test(metaDataRecalculator);
            }).map(e -> e.getDisplayedName()).collect(Collectors.toList());
        };

        List<String> notRequiringRecalculationFields = getMetaDataNamesOfCalcType
                .apply(metaDataRecalculator -> metaDataRecalculator instanceof NoRecalulationRequired);
        List<String> cannotRecalculateFields = getMetaDataNamesOfCalcType
                .apply(metaDataRecalculator -> metaDataRecalculator instanceof NotRecalculatable);
        // Any recalculator passes this test. Names already in the first two lists are then
        // removed, so each name appears in exactly one list.
        List<String> recalculatedFields = getMetaDataNamesOfCalcType
                .apply(metaDataRecalculator -> metaDataRecalculator instanceof MetaDataRecalculator).stream()
                .filter(e -> !notRequiringRecalculationFields.contains(e))
                .filter(e -> !cannotRecalculateFields.contains(e)).collect(Collectors.toList());

        // The remainder, matched by displayed name, so two columns sharing a displayed name are
        // classified together.
        List<String> unknownFields = metaDataInDataset.stream().map(e -> e.getDisplayedName())
                .filter(e -> !notRequiringRecalculationFields.contains(e))
                .filter(e -> !cannotRecalculateFields.contains(e)).filter(e -> !recalculatedFields.contains(e))
                .collect(Collectors.toList());

        return new RecalculationSummary.DimensionRecalculationSummary(notRequiringRecalculationFields,
                cannotRecalculateFields, unknownFields, recalculatedFields);
    }

    /**
     * Walks every index not in the output list and adds one count to the bag for the first filter
     * in list order that excludes it. Excluded indexes that no filter matches are not counted.
     * Each membership test scans the list, so the cost grows with length times output size.
     */
    private void buildSummary(List<Integer> indexToOutput, int length, OrigionalMetaDataMap metaDataMap,
            List<MetaDataFilter> metaDataFilters, Bag<MetaDataFilter> bag) {

        for (int idx = 0; idx < length; idx++) {
            if (!indexToOutput.contains(idx)) {
                int excludedIdx = idx;
                // is excluded
                Function<MetaDataName, FloatAndStringValues> valueForMetaDataName = new Function<MetaDataName, FloatAndStringValues>() {

                    @Override
                    public FloatAndStringValues apply(MetaDataName metaDataName) {
                        MetaData mmd = metaDataMap.get(metaDataName);
                        if (mmd != null) {
                            return new FloatAndStringValues() {

                                @Override
                                public String getStringValue() {
                                    return mmd.getStringValue(excludedIdx);
                                }

                                @Override
                                public float getFloatValue() {
                                    return mmd.getFloatValue(excludedIdx);
                                }
                            };
                        }
                        return null;
                    }
                };

                MetaDataFilter excludedBy = null;
                for (MetaDataFilter f : metaDataFilters) {
                    if (f.shouldExclude(valueForMetaDataName)) {
                        excludedBy = f;
                        break;
                    }
                }

                if (excludedBy != null) {
                    bag.add(excludedBy);
                }
            }
        }
    }

    public MetaData getIdMarkerMetaData() {
        // Fails if the identifier column is not in the map, because the lookup result is used
        // directly.
        return markerMetaDataMap.get(markerMetaDataMap.getIdentifier());
    }

    @Override
    public String getMarkerId(int lineIndex) {
        return getIdMarkerMetaData().getStringValue(lineIndex);
    }

    public MetaData[] getMarkerMetaData() {
        // Returns a new array on each call, so changing it does not touch the map.
        return markerMetaDataMap.getMetaDataFromReport().stream().toArray(MetaData[]::new);
    }

    public MetaData[] getSampleMetaData() {
        return sampleMetaDataMap.getMetaDataFromReport().stream().toArray(MetaData[]::new);
    }

    @Override
    public MetaData getOrigionalSampleMetaData(MetaDataName metaDataName) {
        return sampleMetaDataMap.get(metaDataName);
    }

    @Override
    public MetaData getOrigionalMarkerMetaData(MetaDataName metaDataName) {
        return markerMetaDataMap.get(metaDataName);
    }

    public int getTotalColumns() {
        // File marker columns plus all samples, which is the width of a one-row export line when
        // every sample is output.
        return getMarkerMetaDataCount() + getSampleCount();
    }

    @Override
    public int getMarkerMetaDataCount() {
        // Counts only file columns, not imported or calculated ones.
        return getMarkerMetaDataNamesFromFile().size();
    }

    @Override
    public List<MetaDataName> getMarkerMetaDataNames() {
        // Unlike getMarkerMetaDataCount, this covers every name the map holds.
        return markerMetaDataMap.allMetaDataNames();
    }

    @Override
    public double getRecommendedScaleFactor() {
        return SCALE_FACTOR_MINIMUM;
    }

    public List<MetaData> getSampleMetaDataAsList() {
        return new ArrayList<>(Arrays.asList(getSampleMetaData()));
    }

    @Override
    public Set<String> getGenotypes() {
        return genotypicData.genotypes();
    }

    @Override
    public OrderedMarkersAndSamples createOrderedMarkerAndSample(IncludedMarkersAndSamples includedMarkersAndSamples,
            List<Pair<MetaData, SortOrder>> markersMetaSortOrder, List<Pair<MetaData, SortOrder>> sampleMetaSortOrder) {

        // With no recalculator, no ordering is produced and the result is null.
        Recalculator<?, ?> recalculator = getRecalculator();
        if (recalculator == null) {
            return null;
        }

        Included markerIncluded = includedMarkersAndSamples.getMarker();
        Included sampleIncluded = includedMarkersAndSamples.getSample();

        // Each dimension is sorted on its own, keeping the included sets given by the caller.
        GraphOrder markerGraphOrder = createOneDimensionalGraphOrder(markersMetaSortOrder, markerIncluded,
                getMarkerCount());
        GraphOrder sampleGraphOrder = createOneDimensionalGraphOrder(sampleMetaSortOrder, sampleIncluded,
                getSampleCount());

        return new OrderedMarkersAndSamples(markerGraphOrder, sampleGraphOrder, includedMarkersAndSamples);

    }

    @Override
    public R getRecalculator() {
        return recalculator;
    }

    /**
     * Wraps the parser so the sample dimension can be handled through the generic
     * RecalculatorParserDimension interface.
     */
    private RecalculatorParserDimension<SampleNAD> getSampleRecalculatorParserDimension(
            RecalculatorParser<String, MarkerNAD, SampleNAD> recalculatorParser) {

        return new RecalculatorParserDimension<SampleNAD>() {

            @Override
            public SampleNAD getFiltered(int indexToOutput, IndexFilter indexsToOutput) {
                return recalculatorParser.getFilteredSamples(indexToOutput, indexsToOutput);
            }

            @Override
            public String getMissing() {
                return recalculatorParser.getMissing();
            }
        };

    }

    /**
     * The marker-side twin of getSampleRecalculatorParserDimension.
     */
    private RecalculatorParserDimension<MarkerNAD> getMarkerRecalculatorParserDimension(
            RecalculatorParser<String, MarkerNAD, SampleNAD> recalculatorParser) {

        return new RecalculatorParserDimension<MarkerNAD>() {

            @Override
            public MarkerNAD getFiltered(int indexToOutput, IndexFilter indexsToOutput) {
                return recalculatorParser.getFilteredMarkers(indexToOutput, indexsToOutput);
            }

            @Override
            public String getMissing() {
                return recalculatorParser.getMissing();
            }
        };

    }

    @Override
    public String getMissingValue() {
        return genotypicData.getMissingValue();
    }

    /**
     * Throws when any new column equals an existing one under MetaData.equals. The check runs
     * before anything is added, so a failed import leaves the map unchanged.
     */
    private void checkNewMetaDataDoesNotConflict(MetaData[] existingMetaData, MetaData[] newMetaData) {
        List<MetaData> existingMetaDataList = Arrays.asList(existingMetaData);

        if (Arrays.asList(newMetaData).stream().anyMatch(e -> existingMetaDataList.contains(e))) {
            throw new RuntimeException("New meta data conflicts with existing");
        }
    }

    @Override
    public void importMarkerMetaData(MetaData[] newMetaData) {
        checkNewMetaDataDoesNotConflict(getMarkerMetaData(), newMetaData);
        // The check runs against getMarkerMetaData, so only the columns that method returns are
        // compared.
        markerMetaDataMap.addImported(newMetaData);
    }

    @Override
    public void importSampleMetaData(MetaData[] newMetaData) {
        checkNewMetaDataDoesNotConflict(getSampleMetaData(), newMetaData);
        sampleMetaDataMap.addImported(newMetaData);
    }

    public List<FileMetaDataName> getMarkerMetaDataNamesFromFile() {
        return markerMetaDataMap.getFileMetaDataNames();
    }

    public Set<MarkerCalculatorName> getMarkerMetaDataRecalculatorNames() {
        // The names of every marker recalculator the recalculator offers, whether or not this
        // dataset has a column for it.
        return recalculator.getMarkerMetaDataRecalculators().keySet();
    }

    public List<FileMetaDataName> getSampleMetaDataNamesFromFile() {
        return sampleMetaDataMap.getFileMetaDataNames();
    }

    public Set<SampleCalculatorName> getSampleMetaDataRecalculatorNames() {
        return recalculator.getSampleMetaDataRecalculators().keySet();
    }

    private OneRowRecalculatorParser<MarkerNAD, SampleNAD, R> getRecalculatorParser() {
        // A new parser is built on every call; none is cached between calls.
        return new OneRowRecalculatorParser<MarkerNAD, SampleNAD, R>(getRecalculator(), genotypicDataProvider);
    }

    @Override
    public GraphData createMarkerGraphData(MetaData metaData, OrderedMarkersAndSamples orderedMarkersAndSamples) {
        List<Pair<MetaData, SortOrder>> metaDataSortOrder = orderedMarkersAndSamples.getMarkerMetaDataSortOrder();

        return createOneDimensionalGraphData(metaData, metaDataSortOrder, getIdMarkerMetaData(),
                orderedMarkersAndSamples.getMarkerIncluded(), metaData.getValueCount());
    }

    @Override
    public GraphData createSampleGraphData(MetaData metaData, OrderedMarkersAndSamples orderedMarkersAndSamples) {
        List<Pair<MetaData, SortOrder>> metaDataSortOrder = orderedMarkersAndSamples.getSampleMetaDataSortOrder();
        // Sample ids come from the sample identifier column. If no identifier is set, graph
        // building fails.
        return createOneDimensionalGraphData(metaData, metaDataSortOrder, getSampleIDMetaData(),
                orderedMarkersAndSamples.getSampleIncluded(), metaData.getValueCount());
    }

    @Override
    public List<MetaDataName> getSampleMetaDataNames() {
        return sampleMetaDataMap.allMetaDataNames();
    }

    /**
     * Returns the first name whose displayed name matches exactly, or null if none does.
     */
    private MetaDataName getMetaDataName(String displayName, OrigionalMetaDataMap origionalMetaDataMap) {
        Optional<MetaDataName> findFirst = origionalMetaDataMap.allMetaDataNames().stream()
                .filter(e -> e.getDisplayedName().equals(displayName)).findFirst();
        return findFirst.isPresent() ? findFirst.get() : null;
    }

    @Override
    public MetaDataName getMarkerMetaDataName(String displayName) {
        return getMetaDataName(displayName, markerMetaDataMap);
    }

    @Override
    public MetaDataName getSampleMetaDataName(String displayName) {
        return getMetaDataName(displayName, sampleMetaDataMap);
    }

    /**
     * Marker-primary parser: a calculated marker column gets one value per marker, computed over
     * the marker's sample calls.
     */
    private FilteredGraphDataParserWithCalculator<MarkerCalculatorName, MarkerNAD, MarkerNAD, SampleNAD, R> getMarkerFilteredGraphDataParser() {
        return new FilteredGraphDataParserWithCalculator<MarkerCalculatorName, MarkerNAD, MarkerNAD, SampleNAD, R>() {

            @Override
            public int getPrimaryDimensionSize() {
                return getMarkerCount();
            }

            @Override
            public int getSecondaryDimensionSize() {
                return getSampleCount();
            }

            @Override
            public TypedRecalculator<?, String, MarkerNAD> getTypedRecalculator(
                    OneRowRecalculatorParser<MarkerNAD, SampleNAD, R> recalculatorParser,
                    MarkerCalculatorName calculatorName) {
                return recalculatorParser.getMarkerTypedRecalculator(calculatorName);
            }

            @Override
            public RecalculatorParserDimension<? extends MarkerNAD> recalcParser(
                    RecalculatorParser<String, MarkerNAD, SampleNAD> recalculatorParser) {
                return getMarkerRecalculatorParserDimension(recalculatorParser);
            }
        };

    }

    /**
     * Sample-primary parser: a calculated sample column gets one value per sample, computed over
     * the sample's marker calls.
     */
    private FilteredGraphDataParserWithCalculator<SampleCalculatorName, SampleNAD, MarkerNAD, SampleNAD, R> getSampleFilteredGraphDataParser() {
        return new FilteredGraphDataParserWithCalculator<SampleCalculatorName, SampleNAD, MarkerNAD, SampleNAD, R>() {

            @Override
            public int getPrimaryDimensionSize() {
                return getSampleCount();
            }

            @Override
            public int getSecondaryDimensionSize() {
                return getMarkerCount();
            }

            @Override
            public RecalculatorParserDimension<? extends SampleNAD> recalcParser(
                    RecalculatorParser<String, MarkerNAD, SampleNAD> recalculatorParser) {
                return getSampleRecalculatorParserDimension(recalculatorParser);
            }

            @Override
            public TypedRecalculator<?, String, SampleNAD> getTypedRecalculator(
                    OneRowRecalculatorParser<MarkerNAD, SampleNAD, R> recalculatorParser,
                    SampleCalculatorName calculatorName) {
                return recalculatorParser.getSampleTypedRecalculator(calculatorName);
            }

        };
    }

    /**
     * A null cache means all samples, through defaultMarkerCache. Calculated names are recomputed
     * on every call, while file and imported names return a value-by-value copy of the stored
     * column.
     */
    @Override
    public MetaData getMarkerMetaData(MetaDataName metaDataName,
            NucleotideArrayDataCache<MarkerNAD> nucleotideArrayDataCache, MetaDataProgressTracker tracker) {
        if (nucleotideArrayDataCache == null) {
            nucleotideArrayDataCache = defaultMarkerCache;
        }

        if (metaDataName.getSource().equals(MetaDataName.Source.CALCULATED)) {
            CalculatorName assignedRecalculator = metaDataName.getAssignedCalculator();
            // The cast requires a calculated marker name to carry a MarkerCalculatorName.
            MetaData metaData = getMetaData((MarkerCalculatorName) assignedRecalculator,
                    getMarkerFilteredGraphDataParser(), nucleotideArrayDataCache, calculatedMarkerMetadatanameProvider,
                    tracker);

            return metaData;
        } else {
            // The cache's included samples are passed on, but the copy still spans every marker.
            MetaData includedMarkerMetaData = createIncludedMarkerMetaData(metaDataName, nucleotideArrayDataCache.getOtherDimIncluded());
            return includedMarkerMetaData;
        }
    }

    private MetaData createIncludedMarkerMetaData(MetaDataName metaDataName, Included includedMarkers) {
        return createIncludedMetaData(metaDataName, markerMetaDataMap.get(metaDataName),  includedMarkers, rp -> getMarkerRecalculatorParserDimension(rp));
    }

    @Override
    public MetaData getSampleMetaData(MetaDataName metaDataName,
            NucleotideArrayDataCache<SampleNAD> nucleotideArrayDataCache, MetaDataProgressTracker tracker) {
        // Falls back to the all-markers default cache, just as the marker side falls back to all
        // samples.
        if (nucleotideArrayDataCache == null) {
            nucleotideArrayDataCache = defaultSampleCache;
        }

        if (metaDataName.getSource().equals(MetaDataName.Source.CALCULATED)) {
            CalculatorName assignedRecalculator = metaDataName.getAssignedCalculator();

            return getMetaData((SampleCalculatorName) assignedRecalculator, getSampleFilteredGraphDataParser(),
                    nucleotideArrayDataCache, calculatedSampleMetadatanameProvider, tracker);
        } else {
            return createIncludedMetaData(metaDataName, sampleMetaDataMap.get(metaDataName),
                    nucleotideArrayDataCache.getOtherDimIncluded(), rp -> getSampleRecalculatorParserDimension(rp));
        }
    }

    /**
     * Copies every value of the stored column, index for index, into a new MetaData that keeps the
     * stored index and takes the given name. The stored column must exist, since its index and
     * values are read directly.
     */
    private MetaData createIncludedMetaData(MetaDataName metaDataName,
            MetaData origionalMetaData,
            Included included,
            Function<RecalculatorParser<String, MarkerNAD, SampleNAD>, RecalculatorParserDimension<? extends NucleotideArrayData<String>>> dimensionMap) {

        MetaData newMetaData = new MetaData(origionalMetaData.mmdIndex, metaDataName);

        List<String> newValues = IntStream.range(0, origionalMetaData.getValueCount())
                .mapToObj(i -> origionalMetaData.getStringValue(i))
                .collect(Collectors.toList());

        newMetaData.setValues(newValues);

        return newMetaData;
    }

    /**
     * Computes a calculated column by walking every primary index. Each index's array comes from
     * the cache, is passed to the typed recalculator, and its result is stored as a string. The
     * new MetaData has index -1 and is returned, not stored in a map.
     */
    private <C extends CalculatorName, NAD extends NucleotideArrayData<String>, CACHE extends NucleotideArrayDataCache<NAD>> MetaData getMetaData(
            C calculatorName,
            FilteredGraphDataParserWithCalculator<C, NAD, MarkerNAD, SampleNAD, R> filteredGraphDataParser,
            CACHE nucleotideArrayDataCache, MetaDataNameSupplier metaDataNameSupplier,
            MetaDataProgressTracker tracker) {
        String calculatorNameRaw = calculatorName.toString();
        CalculatedMetaDataName calculatedMetaDataName = metaDataNameSupplier
                .createCalculatedMetaDataName(calculatorNameRaw, calculatorName);

        MetaData newMetaData = new MetaData(-1, calculatedMetaDataName);

        TypedRecalculator<?, String, NAD> typedRecalculator = filteredGraphDataParser
                .getTypedRecalculator(getRecalculatorParser(), calculatorName);

        int primaryDimensionSize = filteredGraphDataParser.getPrimaryDimensionSize();

        // A missing tracker is replaced with a no-op, so the loop can report progress
        // unconditionally.
        MetaDataProgressTracker trackerLocal = createTracker(tracker);

        trackerLocal.initialise(primaryDimensionSize);
        trackerLocal.setLabel(calculatedMetaDataName);
        List<String> newValues = IntStream.range(0, primaryDimensionSize).mapToObj(primaryDimIdx -> {

            NAD nucleotideArrayData = nucleotideArrayDataCache.get(primaryDimIdx);

            // A null result is written as an empty string, so the column always has one entry per
            // primary index.
            Object recalculated = typedRecalculator.getRecalculatedMetaDataValue(nucleotideArrayData, null);

            String recalculatedValue = recalculated != null ? recalculated.toString() : "";
            trackerLocal.accumulate();
            return recalculatedValue;
        }).collect(Collectors.toList());

        newMetaData.setValues(newValues);

        return newMetaData;

    }

    /**
     * The no-op tracker's accumulate always returns true.
     */
    private MetaDataProgressTracker createTracker(MetaDataProgressTracker tracker) {
        return tracker == null ? new MetaDataProgressTracker() {

            @Override
            public void setLabel(MetaDataName str) {
            }

            @Override
            public void setLabel(String str) {
            }

            @Override
            public void initialise(int i) {
            }

            @Override
            public boolean accumulate() {
                return true;
            }
        } : tracker;
    }

    private List<MetaDataFilter> getMetaDataComparandsOnly(List<MetaDataFilter> primaryMetaDataFilters) {
        // Keeps only filters that test metadata values. Genotype-based post comparands are applied
        // separately in getIncluded.
        return primaryMetaDataFilters.stream().filter(e -> !e.getMetaDataComparands().isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Pre/Post filters
     */
    @Override
    public IncludedMarkersAndSamples getIncluded(List<MetaDataFilter> markerMetaDataFilters,
            List<MetaDataFilter> sampleMetaDataFilters, BasicProgressTracker progressTracker) {

        // Markers go through two stages: a metadata pre-filter, then post comparands tested on
        // each surviving marker's non-missing genotypes over the included samples. Samples are
        // filtered on metadata only.
        boolean hasMarkerFilters = !markerMetaDataFilters.isEmpty();
        boolean hasSampleFilters = !sampleMetaDataFilters.isEmpty();

        Map<MetaDataFilter, FilterCount> filterCountByPostComparand = new HashMap<>();
        Map<MetaDataFilter, FilterCount> markerFilters2FilterCounts = new HashMap<>();
        Map<MetaDataFilter, FilterCount> sampleFilters2FilterCounts = new HashMap<>();

        Included marker;
        Included sample;
        if (hasMarkerFilters) {
            List<MetaDataFilter> markerMetaDataComparandsOnly = getMetaDataComparandsOnly(markerMetaDataFilters);
            Pair<Map<MetaDataFilter, FilterCount>, Set<Integer>> markerIndexsToOutput = collectUsedIndiciesList(
                    markerMetaDataComparandsOnly, getMarkerCount(), markerMetaDataMap);
            // Samples are resolved first here, because marker post comparands see only the
            // included samples' calls. An empty sample filter list keeps every sample.
            Pair<Map<MetaDataFilter, FilterCount>, Set<Integer>> sampleIndexsToOutput = collectUsedIndiciesList(
                    sampleMetaDataFilters, getSampleCount(), sampleMetaDataMap);

            OneRowRecalculatorParser<MarkerNAD, SampleNAD, R> recalculatorParser = getRecalculatorParser();

            IndexFilter sampleFilterIndex = new SimpleIndexFilter(getSampleCount(), sampleIndexsToOutput.getSecond());

            markerFilters2FilterCounts.putAll(markerIndexsToOutput.getFirst());
            sampleFilters2FilterCounts.putAll(sampleIndexsToOutput.getFirst());

            RecalculatorParserDimension<MarkerNAD> markerRecalculatorParserDimension = getMarkerRecalculatorParserDimension(
                    recalculatorParser);

            // Each filter with post comparands is counted on its own, over the pre-filtered
            // markers. For example, if 100 markers pass the pre-filter and one filter keeps 80,
            // its count is 20 of 100.
            for (MetaDataFilter metaDataFilter : markerMetaDataFilters) {
                if (!metaDataFilter.getPostComparands().isEmpty()) {
                    long kept = markerIndexsToOutput.getSecond().stream().filter(idx -> {
                        NucleotideArrayData<String> filtered = markerRecalculatorParserDimension.getFiltered(idx,
                                sampleFilterIndex);
                        return !metaDataFilter.shouldExcludePost(filtered.getNonMissingGenotypes());
                    }).count();
                    filterCountByPostComparand.put(metaDataFilter,
                            new FilterCount(markerIndexsToOutput.getSecond().size() - (int) kept,
                                    markerIndexsToOutput.getSecond().size()));
                }
            }

            // All filters are then applied together, so a marker survives only if no filter
            // rejects it.
            List<Integer> postPrimaryIndexsToOutput = filterPostComparandIndicies(markerRecalculatorParserDimension,
                    markerIndexsToOutput.getSecond(), markerMetaDataFilters, sampleFilterIndex);

            marker = new PartiallyIncluded(getMarkerCount(), new HashSet<>(postPrimaryIndexsToOutput));

            // With no sample filters, samples stay all-included even though the sample set was
            // computed above.
            sample = hasSampleFilters ? new PartiallyIncluded(getSampleCount(), sampleIndexsToOutput.getSecond())
                    : new AllIncluded(getSampleCount());
        } else {
            marker = new AllIncluded(getMarkerCount());

            if (hasSampleFilters) {
                Pair<Map<MetaDataFilter, FilterCount>, Set<Integer>> sampleIndexsToOutput = collectUsedIndiciesList(
                        sampleMetaDataFilters, getSampleCount(), sampleMetaDataMap);
                sample = new PartiallyIncluded(getSampleCount(), sampleIndexsToOutput.getSecond());
                sampleFilters2FilterCounts.putAll(sampleIndexsToOutput.getFirst());
            } else {
                sample = new AllIncluded(getSampleCount());
            }
        }

        return new IncludedMarkersAndSamples(marker, sample, markerFilters2FilterCounts, sampleFilters2FilterCounts,
                filterCountByPostComparand);
    }

    /**
     * Keeps an index only if no filter's post test rejects the non-missing genotypes of its array,
     * restricted to the other dimension's filter. The output follows the input collection's
     * iteration order, and each index's array is fetched again.
     */
    public List<Integer> filterPostComparandIndicies(RecalculatorParserDimension<MarkerNAD> recalculatorParserDimension,
            Collection<Integer> indexsToOutput, Collection<MetaDataFilter> metaDataFilters,
            IndexFilter otherDimensionIncludedIndicies) {
        return indexsToOutput.stream().filter(idx -> {
            NucleotideArrayData<String> filtered = recalculatorParserDimension.getFiltered(idx,
                    otherDimensionIncludedIndicies);
            List<String> nonMissingGenotypes = filtered.getNonMissingGenotypes();
            for (MetaDataFilter metaDataFilter : metaDataFilters) {
                if (metaDataFilter.shouldExcludePost(nonMissingGenotypes)) {
                    return false;
                }
            }

            return true;
        }).collect(Collectors.toList());
    }

    @Override
    public Set<MetaDataName> getNumericMarkerMetaDataNames() {
        // Splits the map's entries by isNumeric, so placeholders count according to the type they
        // were registered with.
        return markerMetaDataMap.entrySet().stream().filter(e -> e.getValue().isNumeric()).map(e -> e.getKey())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<MetaDataName> getCategoricalMarkerMetaDataNames() {
        return markerMetaDataMap.entrySet().stream().filter(e -> !e.getValue().isNumeric()).map(e -> e.getKey())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<MetaDataName> getNumericSampleMetaDataNames() {
        return sampleMetaDataMap.entrySet().stream().filter(e -> e.getValue().isNumeric()).map(e -> e.getKey())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<MetaDataName> getCategoricalSampleMetaDataNames() {
        return sampleMetaDataMap.entrySet().stream().filter(e -> !e.getValue().isNumeric()).map(e -> e.getKey())
                .collect(Collectors.toSet());
    }

    public Delimiter getImportedDelimiter() {
        return delimiter;
    }

    @Override
    public boolean isMonomorphEnabledByDefault() {
        // Asks the recalculator whether monomorph filtering starts enabled.
        return recalculator.isMonomorphEnabledByDefault();
    }

    @Override
    public MarkerSample<FilterStats> getFilterStats(IncludedMarkersAndSamples included) {

        // The excluded count is the total minus the included count. Only markers carry
        // post-comparand counts, so samples get an empty map.
        FilterStats markerFilterStats = new FilterStats(getMarkerCount() - included.getMarker().getIncludedValueCount(),
                getMarkerCount(), included.getMarkerMetadataFilterCounts(), included.getPostMetaDataFilterCounts(),
                getMarkerType());
        FilterStats sampleFilterStats = new FilterStats(getSampleCount() - included.getSample().getIncludedValueCount(),
                getSampleCount(), included.getSampleMetadataFilterCounts(), Collections.emptyMap(), getMarkerType());

        MarkerSample<FilterStats> filterStats = new MarkerSample<>(markerFilterStats, sampleFilterStats);
        return filterStats;
    }

    @Override
    public MetaDataName getMarkerMetaDataNameIdentifier() {
        return markerMetaDataMap.getIdentifier();
    }

    @Override
    public MetaDataName getSampleMetaDataNameIdentifier() {
        return sampleMetaDataMap.getIdentifier();
    }

    @Override
    public String getDelimiter() {
        return delimiter.getDisplayValue();
    }

    @Override
    public String getBasename() {
        return basename;
    }

    @Override
    public File getParentFile() {
        return parentFile;
    }

    @Override
    public MetaDataNameSupplier getCalculatedMarkerMetadataNameProvider() {
        return calculatedMarkerMetadatanameProvider;
    }

    @Override
    public MetaDataNameSupplier getCalculatedSampleMetadataNameProvider() {
        return calculatedSampleMetadatanameProvider;
    }

    @Override
    public int getSampleMetaDataCount() {
        return sampleMetaDataMap.allMetaDataNames().size();
    }

    @Override
    public List<MetaData> getOrigionalMarkerMetaData() {
        return markerMetaDataMap.getMetaDataFromReport();
    }

    @Override
    public List<MetaData> getOrigionalSampleMetaData() {
        return sampleMetaDataMap.getMetaDataFromReport();
    }

    /**
     * Returns false instead of throwing when the name is not in the marker map.
     */
    @Override
    public boolean setMarkerMetaDataNameIdentifier(MetaDataName metaDataName) {
        try {
            markerMetaDataMap.setIdentifier(metaDataName);
            return true;
        } catch (MetaDataNameNotFoundException e) {
            return false;
        }
    }

    /**
     * The same as the marker setter, for the sample map.
     */
    @Override
    public boolean setSampleMetaDataNameIdentifier(MetaDataName metaDataName) {
        try {
            sampleMetaDataMap.setIdentifier(metaDataName);
            return true;
        } catch (MetaDataNameNotFoundException e) {
            return false;
        }
    }

    @Override
    public List<FileMetaDataName> getMarkerFileMetaDataNames() {
        return markerMetaDataMap.getFileMetaDataNames();
    }

    @Override
    public List<FileMetaDataName> getSampleFileMetaDataNames() {
        return sampleMetaDataMap.getFileMetaDataNames();
    }

    @Override
    public String getCallValue(int markerIdx, int sampleIdx) {
        return genotypicData.getCallValue(markerIdx, sampleIdx);
    }

    @Override
    public String getSampleId(int idx) {
        // Fails if no sample identifier is set, since the lookup result is used directly.
        return sampleMetaDataMap.get(sampleMetaDataMap.getIdentifier()).getStringValue(idx);
    }

    @Override
    public boolean isSampleLabelsIncluded() {
        return sampleLabelsIncluded;
    }

    @Override
    public NucleotideArrayDataCache<MarkerNAD> createMarkerNucleotideArrayDataCache(
            IncludedMarkersAndSamples includedMarkersAndSamples) {
        // The filter is built from the included samples, so each cached marker holds only those
        // samples' calls.
        IndexFilter indexFilter = new SimpleIndexFilter(getSampleCount(), includedMarkersAndSamples.getSample());

        return new NucleotideArrayDataCache<MarkerNAD>() {
            // Every marker's array is built once, when the cache is created, and held in memory.
            // get then only looks it up, and returns null for an index outside 0..markerCount-1.
            private Map<Integer, MarkerNAD> map = IntStream.range(0, getMarkerCount()).mapToObj(i -> i).collect(
                    Collectors.toMap(i -> i, i -> genotypicDataProvider.getFilteredMarker(i, indexFilter)));

            @Override
            public Included getOtherDimIncluded() {
                return includedMarkersAndSamples.getSample();
            }

            @Override
            public MarkerNAD get(int primaryDimIdx) {
                return map.get(primaryDimIdx);
            }
        };
    }

    @Override
    public NucleotideArrayDataCache<SampleNAD> createSampleNucleotideArrayDataCache(
            IncludedMarkersAndSamples includedMarkersAndSamples) {
        // The sample-side cache: every sample's array, restricted to the included markers, is
        // built up front.
        IndexFilter indexFilter = new SimpleIndexFilter(getMarkerCount(), includedMarkersAndSamples.getMarker());

        Map<Integer, SampleNAD> map = IntStream.range(0, getSampleCount()).mapToObj(i -> i).collect(
                Collectors.toMap(i -> i, i -> genotypicDataProvider.getFilteredSample(i, indexFilter)));

        return new NucleotideArrayDataCache<SampleNAD>() {

            @Override
            public Included getOtherDimIncluded() {
                return includedMarkersAndSamples.getMarker();
            }

            @Override
            public SampleNAD get(int primaryDimIdx) {
                return map.get(primaryDimIdx);
            }
        };
    }

    @Override
    public DataType getMarkerDataType(MetaDataName metaDataName) {
        // Requires the name to be in the marker map, because the lookup result is used directly.
        return markerMetaDataMap.get(metaDataName).getDataType();
    }

    @Override
    public DataType getSampleDataType(MetaDataName metaDataName) {
        return sampleMetaDataMap.get(metaDataName).getDataType();
    }

    @Override
    public List<ColoringScheme<MarkerNAD, SampleNAD>> getColoringSchemes() {
        // The recalculator builds the coloring schemes from this dataset.
        return recalculator.getColorSchemes(this);
    }

    @Override
    public Map<String, Long> getCallValueCounts() {
        // The count of each call value, as reported by the genotypic data.
        return genotypicData.getCallValueCounts();
    }

}
