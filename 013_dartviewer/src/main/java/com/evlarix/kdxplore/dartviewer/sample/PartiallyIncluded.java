/*
 * Includes only a given set of row indices, recorded in a boolean array sized to the row count.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import java.util.Set;

public class PartiallyIncluded implements Included {

	private final int nRows;
	private final boolean[] included;
	private final int includedCount;
	
	public PartiallyIncluded(int nRows, Set<Integer> indices) {
		
		this.nRows = nRows;
		this.included = new boolean[nRows];
		
		// The set size is the count, since a set holds no duplicates; each index must lie in 0 to
		// nRows-1 or the array store throws.
		this.includedCount = indices.size();
		
		indices.forEach(i -> included[i.intValue()] = true);
	}

	@Override
	public boolean containsIndex(int rowIndex) {
		return included[rowIndex];
	}

	@Override
	public boolean containsAllRows() {
		return false;
	}

	@Override
	public int getIncludedValueCount() {
		return includedCount;
	}

	@Override
	public boolean containsNoRows() {
		return includedCount == 0;
	}

}
