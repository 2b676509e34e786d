/*
 * Marks every row from 0 to nRows-1 as included, so membership is a bounds check, containsAllRows
 * always holds and the count is nRows.
 */
package com.evlarix.kdxplore.dartviewer.sample;

public class AllIncluded implements Included {

	private final int nRows;
	
	public AllIncluded(int nRows) {
		this.nRows = nRows;
	}

	@Override
	public boolean containsIndex(int rowIndex) {
		return (rowIndex >= 0 && rowIndex < nRows);
	}

	@Override
	public boolean containsAllRows() {
		return true;
	}

	@Override
	public int getIncludedValueCount() {
		return nRows;
	}

	@Override
	public boolean containsNoRows() {
		return nRows == 0;
	}

}
