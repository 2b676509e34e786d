/*
 * Bundles the outcome of a filtering pass: an overall removed/total count, per-filter counts in
 * two maps (one for comparand results, one for post-comparand results), and the marker type they
 * apply to.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.IncludedCount;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;

import java.util.Map;

public class FilterStats {
	private final FilterCount totalCount;
	
	private final Map<MetaDataFilter, FilterCount>	metadataFilterCounts;
	private final Map<MetaDataFilter,FilterCount> postComparandFilterCounts;
	final private MarkerType markerType;

	

	public FilterStats(int removed,int total,Map<MetaDataFilter,FilterCount> metadataFilterCounts,
		
			Map<MetaDataFilter,FilterCount> postComparandFilterCounts,MarkerType markerType) {
		// The overall figures are wrapped in a FilterCount, while both maps are kept as passed
		// rather than copied.
		this.totalCount=new FilterCount(removed,total);
		this.postComparandFilterCounts=postComparandFilterCounts;
		
		this.markerType=markerType;
		this.metadataFilterCounts=metadataFilterCounts;
	}
	
	public int getRemoved() {
		return totalCount.getRemoved();
	}
	public int getTotal() {
		return totalCount.getTotal();
	}
	/**
	 * Gives null when the filter has no entry in the map.
	 */
	public FilterCount getPostComparandResults(MetaDataFilter mf) {
		return postComparandFilterCounts.get(mf);
	}

	public MarkerType getMarkerType() {
		return markerType;
	}
	public IncludedCount getComparandResult(MetaDataFilter metaDataFilter) {
		return metadataFilterCounts.get(metaDataFilter);
	}
	
	/**
	 * Lists only the comparand counts.
	 */
	public String toString() {
		return metadataFilterCounts.toString();
	}

}
