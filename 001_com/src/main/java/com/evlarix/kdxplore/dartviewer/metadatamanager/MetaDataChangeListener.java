/*
 * Contract for a listener on one side, marker or sample, of the metadata; MarkerFileMediator
 * registers such listeners separately for each side. Unfiltered metadata, filtered metadata and
 * graph data each report success or failure, and each failure names the affected MetaDataName.
 * basicFilterStatsUpdated delivers a FilterStats with removed and total counts.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Map;
import java.util.Set;

public interface MetaDataChangeListener {
    Map<MetaDataName, TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> added, Set<MetaDataName> removed);

    void graphDataUpdated(GraphData chartData, GraphData sampleChartData, SortOrder sortOrder, MetaDataFilter metaDataFilter);

    void unfilteredMetaDataUpdated(MetaData metaData);
    void filteredMetaDataUpdated(MetaData metaData);

    void unfilteredMetaDataUpdateFailed(MetaDataName metaDataName, Exception exception);
    void filteredMetaDataFailed(MetaDataName name, Exception exception);
    void graphDataUpdateFailed(MetaDataName metaDataName, Exception exception);

    void basicFilterStatsUpdated(FilterStats filterStats);

}
