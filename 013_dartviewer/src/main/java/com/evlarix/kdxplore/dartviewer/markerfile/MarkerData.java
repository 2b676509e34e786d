package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.BadRecalculationException;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MarkerSample;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.SortData;
import com.evlarix.util.Pair;

import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the underlying data of the marker files. This data should be
 * treated as read only. No modification should occur to ensure synchronization
 * of modified scores.
 *
 */
public interface MarkerData<MarkerNAD extends NucleotideArrayData<String>,
        								SampleNAD extends NucleotideArrayData<String>> 
									extends MarkerDataInfo
{
	/**
	 * 0.000001 matches the six decimal places of FLOAT_VALUE_FORMAT. For example, 0.1234561 and
	 * 0.1234564 both format as "0.123456".
	 */
	static public final float EPSILON = 0.000001f;

    /**
     * Six decimal places: 1.5f formats as "1.500000" and 0.1234567f as "0.123457".
     */
    static public final String FLOAT_VALUE_FORMAT = "%.6f";

    int getMarkerMetaDataCount();
    int getSampleMetaDataCount();

    /**
     * Return the names of the metadata columns for the marker.
     * The list may be empty but it will never be null.
     * @return
     */
    List<MetaDataName> getMarkerMetaDataNames();

    /**
     * Return the names of the metadata columns for the sample.
     * The list may be empty but it will never be null.
     * @return
     */
    List<MetaDataName> getSampleMetaDataNames();

    /**
     * Return the numerical marker metadata names
     * This is a sub-set of the data returned by {@link #getMarkerMetaDataNames()}
     * @return The set numeric data names, will not be null
     */
    Set<MetaDataName> getNumericMarkerMetaDataNames();

    /**
     * Return the numerical sample metadata names
     * This is a sub-set of the data returned by {@link #getSampleMetaDataNames()}
     * @return The set numeric data names, will not be null
     */
    Set<MetaDataName> getNumericSampleMetaDataNames();

    /**
     * Return the categorical marker metadata names
     * This is a sub-set of the data returned by {@link #getMarkerMetaDataNames()}
     * @return The set categorical data names, will not be null
     */
    Set<MetaDataName> getCategoricalMarkerMetaDataNames();

    /**
     * Return the categorical sample metadata names
     * This is a sub-set of the data returned by {@link #getSampleMetaDataNames()}
     * @return The set categorical data names, will not be null
     */
    Set<MetaDataName> getCategoricalSampleMetaDataNames();

    /**
     * Return the identifier metadata name for the markers.
     * @return May return null if the data is not set.
     */
    MetaDataName getMarkerMetaDataNameIdentifier();

    /**
     * Return the identifier metadata name for the samples.
     * @return May return null if the data is not set.
     */
    MetaDataName getSampleMetaDataNameIdentifier();

    /**
     * Set the marker metadata name identification
     * @param metaDataName - The identity of the name - maybe null
     * to reset to default state.
     */
    boolean setMarkerMetaDataNameIdentifier(MetaDataName metaDataName);

    /**
     * Set the sample metadata name identification
     * @param metaDataName - The identity of the name - maybe null
     * to reset to default state.
     */
    boolean setSampleMetaDataNameIdentifier(MetaDataName metaDataName);

    /**
     * Return the marker metadata used to calculate the graphics data.
     * These values are reported by the absolute column index.
     * @return The marker metadata used to generate the dataset, the order
     * can be cross referenced with {@link MarkerDataInfo}, will not be null.
     */
    List<MetaData> getOrigionalMarkerMetaData();

    /**
     * Return the sample metadata used to calculate the graphics data.
     * These values are reported by the absolute column index.
     * @return The sample metadata used to generate the dataset, the order
     * can be cross referenced with {@link MarkerDataInfo}.
     */
    List<MetaData> getOrigionalSampleMetaData();

    /**
     * Return the marker meta data name with the supplied name or null if it was
     * not found.
     * @param metaDataNameAsString
     * @return The meta data name with the specified name, if none are found then
     * null is returned.
     */
    MetaDataName getMarkerMetaDataName(String metaDataNameAsString);

    /**
     * Return the sample meta data name with the supplied name or null if it was
     * not found.
     * @param metaDataNameAsString
     * @return The meta data name with the specified name, if none are found then
     * null is returned.
     */
    MetaDataName getSampleMetaDataName(String metaDataNameAsString);

    /**
     * Return the marker meta data for the marker meta data name.
     * @return The meta data with the associated data, will return null if data
     * not found for given name.
     */
    MetaData getOrigionalMarkerMetaData(MetaDataName metaDataName);

    /**
     * Return the sample meta data for the sample meta data name.
     * @return The meta data with the associated data, will return null if data
     * not found for given name.
     */
    MetaData getOrigionalSampleMetaData(MetaDataName metaDataName);

    /**
     * Calculate the rows/columns and samples/marker included
     * after applying the filters that have been supplied.
     * @param markerFilters
     * @param sampleFilters
     * @param progressTracker - call after each row and column has been processed.
     * So can be called twice.
     * @return The included marker and samples, response may be null if no rows/column are included.
     */
    IncludedMarkersAndSamples getIncluded(List<MetaDataFilter> markerFilters,
                                          List<MetaDataFilter> sampleFilters,
                                          BasicProgressTracker progressTracker);

    /**
     * Takes a cache typed on MarkerNAD, as returned by createMarkerNucleotideArrayDataCache, not
     * the sample cache.
     */
    MetaData getMarkerMetaData(MetaDataName markerMetaDataName,
                               NucleotideArrayDataCache<MarkerNAD> nucleotideArrayDataCache,
                               MetaDataProgressTracker progressTracker);

    /**
     * Takes a cache typed on SampleNAD, as returned by createSampleNucleotideArrayDataCache.
     */
    MetaData getSampleMetaData(MetaDataName sampleMetaDataName,
                               NucleotideArrayDataCache<SampleNAD> nucleotideArrayDataCache,
                               MetaDataProgressTracker progressTracker);

    /**
     * Return the ordering within the data set based on the included included.
     * @param includedMarkersAndSamples - the rows/columns to include in the ordering -
     * it is assumed that the sort order information will reference columns that are also included.
     * @param markerSortOrder - If set this will override the ordering that the data is presented
     * @param sampleSortOrder - If set this will override the ordering that the data is presented
     * @return The ordered markers and samples.
     */
    OrderedMarkersAndSamples createOrderedMarkerAndSample(IncludedMarkersAndSamples includedMarkersAndSamples,
                                                          List<Pair<MetaData, SortOrder>> markerSortOrder,
                                                          List<Pair<MetaData, SortOrder>> sampleSortOrder);

    /**
     * Return the graph to plot the marker metadata when samples are plotted on the x-axis
     * @param markerMetaData
     * @param orderedMarkersAndSamples
     * @return A graph data in a normalized state, null if it is not required. A <code>RuntimeException</code> may
     * be thrown if the data cannot normalized successfully.
     */
    GraphData createMarkerGraphData(MetaData markerMetaData,
                                    OrderedMarkersAndSamples orderedMarkersAndSamples);

    /**
     * Return the graph to plot the sample metadata when markers are plotted on the x-axis
     * @param sampleMetaData
     * @param orderedMarkersAndSamples
     * @return A graph data in a normalized state, null if it is not required. A <code>RuntimeException</code> may
     * be thrown if the data cannot normalized successfully.
     */
    GraphData createSampleGraphData(MetaData sampleMetaData,
                                    OrderedMarkersAndSamples orderedMarkersAndSamples);

    /**
     * Import the meta data.
     * @param md
     */
    void importMarkerMetaData(MetaData[] md);

    /**
     * Import the meta data.
     * @param md
     */
    void importSampleMetaData(MetaData[] md);

    boolean isMonomorphEnabledByDefault();

    /**
     * The result type is nested in FileMarkerData, so every implementation returns that class's
     * ExportResults. Progress goes through an IntegerProgressTracker, whose accumulate may return
     * false to ask for a stop.
     */
    FileMarkerData.ExportResults exportTo(PrintStream out, SortData curS, IntegerProgressTracker progressTracker) throws BadRecalculationException;

    String getDelimiter();

    Set<String> getGenotypes();

    /**
     * Takes a marker index, while getSampleId takes a sample index. Both are plain ints, so the
     * compiler does not catch a mix-up.
     */
    String getMarkerId(int markerIndex);

    String getSampleId(int sampleIndex);

    boolean isSampleLabelsIncluded();

    double getRecommendedScaleFactor();

    MetaDataNameSupplier getCalculatedMarkerMetadataNameProvider();
    MetaDataNameSupplier getCalculatedSampleMetadataNameProvider();

    /**
     * Redeclared from MarkerDataInfo with the same contract: the file this data was created or
     * loaded from.
     */
    @Override
    File getParentFile();

    /**
     * Output basic information about the marker file.
     * @param s
     * @param verbose
     */
    void report(PrintStream s, boolean verbose);

    int getMarkerCount();
    int getSampleCount();

    MarkerType getMarkerType();
    Recalculator<?, ?> getRecalculator();

    String getMissingValue();


    List<FileMetaDataName> getMarkerFileMetaDataNames();
    List<FileMetaDataName> getSampleFileMetaDataNames();
    /**
     * The marker index comes first and the sample index second. Swapping them still compiles,
     * since both are int.
     */
    String getCallValue(int markerIndex, int sampleIndex);

    /**
     * included comes from getIncluded, whose contract allows null when no rows or columns are
     * included. Handle that case before calling this, the sample cache method or getFilterStats.
     */
    NucleotideArrayDataCache<MarkerNAD> createMarkerNucleotideArrayDataCache(IncludedMarkersAndSamples included);

    NucleotideArrayDataCache<SampleNAD> createSampleNucleotideArrayDataCache(IncludedMarkersAndSamples included);

    MarkerSample<FilterStats> getFilterStats(IncludedMarkersAndSamples included);

    /**
     * Takes a marker name, while getSampleDataType takes a sample name. Both are MetaDataName, so
     * passing one side's name to the other still compiles.
     */
    DataType getMarkerDataType(MetaDataName metaDataName);

    DataType getSampleDataType(MetaDataName selected);

    List<ColoringScheme<MarkerNAD,SampleNAD>> getColoringSchemes();

    Map<String, Long> getCallValueCounts();


}
