/*
 * Immutable pair of a removed count and a total, read through the IncludedCount interface.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.IncludedCount;

public class FilterCount implements IncludedCount {
	final private int removed, total;
	public FilterCount(int removed, int total) {
		this.removed=removed;
		this.total=total;
	}

	@Override
	public int getRemoved() {
		return removed;
	}

	@Override
	public int getTotal() {
		return total;
	}
	
	public String toString() {
		return "removed="+getRemoved()+"(total="+total+")";
	}

	/**
	 * Included is derived as total minus removed; for example, total 10 and removed 3 gives 7.
	 */
	@Override
	public int getInclude() {
		return getTotal()-getRemoved();
	}

}
