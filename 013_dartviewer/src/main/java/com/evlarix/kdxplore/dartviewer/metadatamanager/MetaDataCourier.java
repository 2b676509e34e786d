/*
 * Declares a single entry point for requesting metadata by name with a priority,
 * filtered/unfiltered flags and one sort order.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

public interface MetaDataCourier {
	void requestMetaData(MetaDataName metaDataName, MetaDataPriority priority, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData,SortOrder sortOrder);

}
