/*
 * Filter notification contract: one call passes a new filter list with its selected filter, the
 * other passes only a new selection.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;

import java.util.List;

public interface MetaDataFilterMediator {
	void notifyMetaDataFiltersChanged(List<MetaDataFilter> newFilters, MetaDataFilter selectedFilter);

	void notifySelectedMetaDataFiltersChanged(MetaDataFilter filter);
}
