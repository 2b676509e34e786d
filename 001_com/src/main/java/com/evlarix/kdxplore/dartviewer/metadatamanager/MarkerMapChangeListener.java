/*
 * Callback for graph data of a named sample: two GraphData values plus lists of the selected
 * marker and sample filters.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.List;

public interface MarkerMapChangeListener {

	void graphDataUpdated(
			MetaDataName sampleName,
			GraphData graphData,
			GraphData otherData,
			List<MetaDataFilter> selectedMarkerFilters,
			List<MetaDataFilter> selectedSampleFilters);
}
