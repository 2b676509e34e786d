/*
 * Requests metadata for one name with a deferred priority, flags for unfiltered and filtered
 * results, and a single sort order.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.function.Supplier;

public interface MetaDataCourier {
	public void requestMetaData(MetaDataName metaDataName, Supplier<MetaDataPriority> priority, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder sortOrder);
}
