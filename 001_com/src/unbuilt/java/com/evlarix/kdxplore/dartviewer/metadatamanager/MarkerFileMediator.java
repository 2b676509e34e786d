/*
 * Coordination contract between a MarkerFile and the code that asks for or listens to its
 * metadata. Most operations come in a marker and a sample variant: registering change and filter
 * listeners, requesting metadata for a name, and announcing new filter lists or selections. A
 * DualMarkerAndSampleFiltersChangedListener can also be registered to hear about both sides at
 * once. Registration of map change listeners is inherited from MarkerMapChangeRegister.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.List;
import java.util.function.Supplier;

public interface MarkerFileMediator extends MarkerMapChangeRegister {
	void setMarkerFile(MarkerFile markerFile);

	boolean setSamplePrimary(MetaDataName metaDataName);

	void addMarkerMetaDataChangeListener(MetaDataChangeListener metaDataChangeListener);

	void addSampleMetaDataChangeListener(MetaDataChangeListener metaDataChangeListener);

	/**
	 * Priority is a Supplier, not a value. Task and TaskMeta call their suppliers each time they
	 * compute a priority, so the value can change while the request waits.
	 */
	void requestMarkerMetaData(MetaDataName metaDataName, Supplier<MetaDataPriority> priority, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders);

	void requestSampleMetaData(MetaDataName metaDataName, Supplier<MetaDataPriority> priority, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders);

	void addMarkerMetaDataFilterChangedListener(MetaDataFiltersChangedListener metaDataFilterChangedListener);

	void addSampleMetaDataFilterChangedListener(MetaDataFiltersChangedListener metaDataFilterChangedListener);

	void notifyMarkerMetaDataFiltersChanged(List<MetaDataFilter> newMarkerMetaDataFilters, MetaDataFilter selectedMarkerMetaDataFilter);

	void notifySampleMetaDataFiltersChanged(List<MetaDataFilter> newSampleMetaDataFilters, MetaDataFilter selectedSampleMetaDataFilter);

	void addDualMarkerAndSampleFiltersChangedListener(DualMarkerAndSampleFiltersChangedListener dualMarkerAndSampleMetaDataFiltersChangedListener);

    void notifySampleSelectedMetaDataFilterChanged(MetaDataFilter sampleFilter);

    void notifySelectedMarkerMetaDataFilterChanged(MetaDataFilter markerMetaDataFilter);
}
