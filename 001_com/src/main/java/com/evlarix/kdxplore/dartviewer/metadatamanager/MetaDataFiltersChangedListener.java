/*
 * Listener for filter changes on one side. It receives either a new list with its selected filter,
 * answered with a name-to-TaskMeta map, or only a new selection.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.List;
import java.util.Map;

public interface MetaDataFiltersChangedListener {
	Map<MetaDataName,TaskMeta> notifyMetaDataFiltersChanged(List<MetaDataFilter> metaDataFilters, MetaDataFilter selectedMetaDataFilter);
	
	void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedMetaDataFilter);
}
