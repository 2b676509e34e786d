/*
 * Snapshot of filtering counts: an overall FilterCount of removed versus total items, a
 * FilterCount for each filter keyed by MetaDataFilter, and the MarkerType they apply to. The
 * per-filter map is stored as passed in, not copied.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;

import java.util.Map;

public class FilterStats {
    
    public static class FilterCount {
        private final int removed;
        private final int total;
        
		public FilterCount(int removed, int total) {
			super();
			this.removed = removed;
			this.total = total;
		}

		public int getRemoved() {
			return removed;
		}

		public int getTotal() {
			return total;
		}

		@Override
		public String toString() {
			// Removing 3 of 10 items prints as removed=3(total=10).
			return "removed=" + getRemoved() + "(total="+this.total+")";
		}
        
    }
    
	private final FilterCount totalCount;
	private final Map<MetaDataFilter, FilterCount> postComparandFilterCounts;

	private final MarkerType markerType;

	public FilterStats(int counts, int currentTotal, Map<MetaDataFilter, FilterCount> postComparandFilterCounts, MarkerType markerType) {
		// The counts argument becomes the removed figure of the overall count.
		this.totalCount = new FilterCount(counts,currentTotal);
		this.postComparandFilterCounts = postComparandFilterCounts;
		this.markerType=markerType;
	}

	public int getRemoved() {
		return totalCount.getRemoved();
	}

	public int getTotal() {
		return this.totalCount.getTotal();
	}

	public FilterCount getPostComparandResults(MetaDataFilter mf) {
		// Returns null for a filter that has no entry in the map.
		FilterCount result = this.postComparandFilterCounts.get(mf);
		return result;
	}

	public MarkerType getMarkerType() {
		return markerType;
	}

}
