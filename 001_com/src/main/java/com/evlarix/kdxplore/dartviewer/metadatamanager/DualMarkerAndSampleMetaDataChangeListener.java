/*
 * Contract for a listener that follows marker and sample metadata in one object. Unfiltered
 * metadata, filtered metadata and graph data each have a marker and a sample callback for success,
 * and another for failure. Each failure carries the affected MetaDataName and the exception. The
 * two name-change callbacks return a map from MetaDataName to TaskMeta, which bundles priority
 * suppliers, sort orders and calculate flags.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Map;
import java.util.Set;

public interface DualMarkerAndSampleMetaDataChangeListener {

	Map<MetaDataName,TaskMeta> notifyMarkerMetaDataNamesChanged(Set<MetaDataName> added, Set<MetaDataName> removed);
	
    /**
     * Receives both charts with the sort order and filter they belong to. markerGraphDataUpdated
     * takes the same arguments with the two charts swapped, so the chart being reported always
     * comes first.
     */
    void sampleGraphDataUpdated(GraphData sampleChartData, GraphData markerChartData, SortOrder sortOrder, MetaDataFilter metaDataFilter);

	Map<MetaDataName, TaskMeta> notifySampleMetaDataNamesChanged(Set<MetaDataName> added, Set<MetaDataName> removed);

    void unfilteredMarkerMetaDataUpdated(MetaData metaData);
    void unfilteredSampleMetaDataUpdated(MetaData metaData);
    
    void filteredMarkerMetaDataUpdated(MetaData metaData);
    void filteredSampleMetaDataUpdated(MetaData metaData);

    void unfilteredMarkerMetaDataUpdateFailed(MetaDataName metaDataName, Exception exception);
    void filteredMarkerMetaDataUpdateFailed(MetaDataName name, Exception exception);
    
    void markerGraphDataUpdated(GraphData markerChartData, GraphData sampleChartData, SortOrder sortOrder, MetaDataFilter metaDataFilter);

    void markerGraphDataUpdateFailed(MetaDataName metaDataName, Exception exception);
    
    void unfilteredSampleMetaDataUpdateFailed(MetaDataName metaDataName, Exception exception);
    void filteredSampleMetaDataUpdateFailed(MetaDataName name, Exception exception);
    void sampleGraphDataUpdateFailed(MetaDataName metaDataName, Exception exception);
}
