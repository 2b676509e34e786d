package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterCount;
import com.evlarix.kdxplore.dartviewer.sample.Included;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the marker and sample inclusion together with the filter count maps that produced them.
 * The maps are kept as passed, not copied, so later changes by the caller show through the
 * getters.
 */
public class IncludedMarkersAndSamples {

    private final Included markerIncluded;
    private final Included sampleIncluded;
    private final Map<MetaDataFilter, FilterCount> markerFilters2FilterCounts;
    private final Map<MetaDataFilter, FilterCount> sampleFilters2FilterCounts;
    private final Map<MetaDataFilter, FilterCount> postMetaDataFilterCounts;

    /**
     * Pair of marker and sample inclusion.
     * <p>
     * The filterCount post marker contains the additional filter counts for the markers,
     * (there are no sample filterCount counts). If no "post marker" filters
     * are required a null value should be used in it's place.
     * </p>
     * @param markerIncluded
     * @param sampleIncluded
     * @param markerCounts - the counts specific to the markers.
     * @param sampleCounts - the counts specific to the samples.
     * @param postMarkerMetaDataFilterCounts - the count of data colored specific to the markers.
     */
    public IncludedMarkersAndSamples(Included markerIncluded,
            Included sampleIncluded,
            Map<MetaDataFilter, FilterCount> markerCounts,
            Map<MetaDataFilter, FilterCount> sampleCounts,
            Map<MetaDataFilter, FilterCount> postMarkerMetaDataFilterCounts)
    {
        this.markerIncluded = markerIncluded;
        this.sampleIncluded = sampleIncluded;
        this.markerFilters2FilterCounts = markerCounts;
        this.sampleFilters2FilterCounts = sampleCounts;
        // Per the constructor's contract this may be null when no post-marker filters are needed,
        // and then getPostMetaDataFilterCounts returns null.
        this.postMetaDataFilterCounts = postMarkerMetaDataFilterCounts;
    }
    public Included getMarker() { return markerIncluded; }
    public Included getSample() { return sampleIncluded; }

    /**
     * Builds a fresh list on every call, in the map's key iteration order, so editing the list
     * does not change this object.
     */
    public List<MetaDataFilter> getMarkerFilters() {
        return new ArrayList<>(markerFilters2FilterCounts.keySet());
    }

    public List<MetaDataFilter> getSampleFilters() {
        return new ArrayList<>(sampleFilters2FilterCounts.keySet());
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and yields false. Two objects with the same
        // filters but different counts or inclusion are still equal.
        if( obj instanceof IncludedMarkersAndSamples ) {
            IncludedMarkersAndSamples other = (IncludedMarkersAndSamples)obj;
            // Equality is decided by the marker and sample filter lists only
            boolean markersDiff = Util.isListsDifferences(getMarkerFilters(), other.getMarkerFilters() );
            boolean samplesDiff = Util.isListsDifferences(getSampleFilters(), other.getSampleFilters() );
            return !markersDiff && !samplesDiff;
        }
        return false;
    }

    /**
     * The counts after coloring markers and data has occurred
     * @return
     */
    public Map<MetaDataFilter, FilterCount> getPostMetaDataFilterCounts() {
        return this.postMetaDataFilterCounts;
    }

    /**
     * Returns the stored map itself, so edits by the caller change this object's counts.
     */
    public Map<MetaDataFilter, FilterCount> getMarkerMetadataFilterCounts() {
        return this.markerFilters2FilterCounts;
    }

    public Map<MetaDataFilter, FilterCount> getSampleMetadataFilterCounts() {
        return this.sampleFilters2FilterCounts;
    }

}
