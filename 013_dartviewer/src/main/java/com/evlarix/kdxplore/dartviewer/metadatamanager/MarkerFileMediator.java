/*
 * Declares the coordinator between a loaded marker file and its views. It takes the marker data
 * and routes metadata requests for markers and for samples, each with a priority,
 * filtered/unfiltered flags and sort orders. It also passes metadata and filter changes on to
 * listeners registered for the marker side, the sample side, or both.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.List;

public interface MarkerFileMediator extends MarkerMapChangeRegister  {
	void setMarkerFile(MarkerData markerData);
	boolean setSamplePrimary(MetaDataName metaDataName);
	void addMarkerMetaDataChangeListener(MetaDataChangeListener listener);
	void addSampleMetaDataChangeListener(MetaDataChangeListener listener);

	/**
	 * Marker and sample requests take the same arguments, and the varargs lets one call ask for
	 * several sort orders at once.
	 */
	void requestMarkerMetaData(MetaDataName metaDataName, MetaDataPriority priority, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData,SortOrder...sortOrders);
	void requestSampleMetaData(MetaDataName metaDataName,MetaDataPriority priority, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData,SortOrder...sortOrders);

	void addMarkerMetaDataFilterChangedListener(MetaDataFiltersChangedListener listener);
	void addSampleMetaDataFilterChangedListener(MetaDataFiltersChangedListener listener);
	void notifyMarkerMetaDataFiltersChanged(List<MetaDataFilter> filters, MetaDataFilter selectedFilter);
	void notifySampleMetaDataFiltersChanged(List<MetaDataFilter> filters, MetaDataFilter selectedFilter);
	
	void addDualMarkerAndSampleFiltersChangedListener(DualMarkerAndSampleFiltersChangedListener	listener);
	
	void notifySampleSelectedMetaDataFilterChanged(MetaDataFilter metaDataFilter);
	void notifySelectedMarkerMetaDataFilterChanged(MetaDataFilter metaDataFilter);
	
	
	void notifyMetaDataChanged();
	void shutdown();

}
