/*
 * Contract for a listener that handles marker and sample filter changes in one call.
 * notifyFiltersChanged receives both new filter lists with the selected filter of each and returns
 * a pair of name-to-TaskMeta maps. notifySelectedMetaDataFilterChanged passes only the two
 * selections.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.util.List;
import java.util.Map;

public interface DualMarkerAndSampleFiltersChangedListener {
	Pair<Map<MetaDataName,TaskMeta>, Map<MetaDataName,TaskMeta>> notifyFiltersChanged(
			List<MetaDataFilter> newMarkerMetaDataFilter, MetaDataFilter selectedMarkerMetaDataFilter,
			List<MetaDataFilter> newSampleMetaDataFilter, MetaDataFilter selectedSampleMetaDataFilter);
	
	void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedMarkerMetaDataFilter, MetaDataFilter selectedSampleMetaDataFilter);
}
