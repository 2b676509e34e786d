/*
 * Per-side control of which metadata charts are shown: one at a time, or by replacing the whole
 * visible set.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Set;

public interface DataChartWindowsManager {
	void showDataChart(MetaDataName metaDataName, Boolean isShow);

	void setVisibleDataCharts(Set<MetaDataName> collect);
}
