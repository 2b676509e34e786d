/*
 * Combines the marker-axis and sample-axis orderings with the marker and sample filters into one
 * object. Sort-order and included-row queries go to the matching GraphOrder, and filter queries go
 * to the IncludedMarkersAndSamples. The class holds only these three references, so each call
 * returns whatever the delegate holds at that moment.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.sample.Included;
import com.evlarix.util.Pair;

import java.util.List;

public class OrderedMarkersAndSamples {

    /**
     * Ordering and row inclusion for markers. The sample axis mirrors this in sampleGraphOrder.
     */
    private final GraphOrder markerGraphOrder;
    private final GraphOrder sampleGraphOrder;
    private final IncludedMarkersAndSamples includedMarkersAndSamples;
    
    public OrderedMarkersAndSamples(GraphOrder markerGraphOrder, GraphOrder sampleGraphOrder,
    		IncludedMarkersAndSamples includedMarkersAndSamples) {
        this.markerGraphOrder = markerGraphOrder;
        this.sampleGraphOrder = sampleGraphOrder;
        this.includedMarkersAndSamples = includedMarkersAndSamples;
    }

    public List<Pair<MetaData, SortOrder>> getMarkerMetaDataSortOrder() {
        return markerGraphOrder.getMetaDataSortOrder();
    }

    public List<Pair<MetaData, SortOrder>> getSampleMetaDataSortOrder() {
        return sampleGraphOrder.getMetaDataSortOrder();
    }

    /**
     * Included rows come from the graph order, not from includedMarkersAndSamples, even though
     * that object supplies the filter lists.
     */
    public Included getMarkerIncluded() {
        return markerGraphOrder.getIncludedRows();
    }

    public Included getSampleIncluded() {
        return sampleGraphOrder.getIncludedRows();
    }

    public GraphOrder getMarkerGraphOrder() {
        return markerGraphOrder;
    }

    public GraphOrder getSampleGraphOrder() {
        return sampleGraphOrder;
    }
    
    /**
     * Filters are read from includedMarkersAndSamples on every call, so changes made there show up
     * here without rebuilding this object.
     */
    public List<MetaDataFilter> getMarkerFilters() {
        return includedMarkersAndSamples.getMarkerFilters();
    }

    public List<MetaDataFilter> getSampleFilters() {
        return includedMarkersAndSamples.getSampleFilters();
    }
    
    public IncludedMarkersAndSamples getIncludedMarkersAndSamples() {
		return includedMarkersAndSamples;
	}
}
