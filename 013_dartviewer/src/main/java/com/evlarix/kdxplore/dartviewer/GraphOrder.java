package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.sample.Included;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Object to manage sorted data.
 */
public class GraphOrder {
	/**
	 * Included row index, on the input data, in sort order.
	 */
	protected List<Integer> includedDataRowIndices;

	/**
	 * Sort options used for this particular result.
	 */
	protected List<Pair<MetaData, SortOrder>> metaDataSortOrder;
	/**
	 * Row index in sort order.
	 */
	protected List<Integer> rowIndexInSortOrder;
	protected Included includedRows;

	/**
	 * 
	 * @param metaDataSortOrder where, in what order, are the dimensions being sorted
	 * @param rowIndexInSortOrder where, in what order, are the data points
	 */
	public GraphOrder( List<Pair<MetaData,SortOrder>> metaDataSortOrder, 
			List<Integer> rowIndexInSortOrder,
			Included includedRows) {

		this.metaDataSortOrder = metaDataSortOrder;
		// Kept read-only; copyGraphOrder and sortDataUsing replace the reference instead of
		// changing the list.
		this.rowIndexInSortOrder = Collections.unmodifiableList(rowIndexInSortOrder);
		this.includedRows = includedRows;
		// When every row is included, the included list is the caller's own list rather than a
		// filtered copy.
		if (includedRows.containsAllRows()) {
			includedDataRowIndices = rowIndexInSortOrder;
		} else {
			// The filtered copy keeps sort order and is sized by the included count.
			includedDataRowIndices = new ArrayList<>( includedRows.getIncludedValueCount() );
			for (Integer rowIndex : rowIndexInSortOrder) {
				if (includedRows.containsIndex(rowIndex)) {
					includedDataRowIndices.add(rowIndex);
				}
			}
		}
	}
	
	public List<Pair<MetaData,SortOrder>> getMetaDataSortOrder() {
		return metaDataSortOrder;
	}
	
	@Override
	public String toString() {
		return String.format(
				"SMMDL[%d included]",
				includedRows.getIncludedValueCount());
	}

	/**
	 * Uses the same NaN-first ordering as GraphData.compareFloats.
	 */
	public static int compareFloats(float f1, float f2) {
		int diff;
		if (Float.isNaN(f1)) {
			diff = Float.isNaN(f2) ? 0 : -1;
		} else {
			if (Float.isNaN(f2)) {
				diff = 1;
			} else {
				diff = Float.compare(f1, f2);
			}
	    }
	    return diff;
	}
	
	/**
	 * Get the number of included values
	 * @return
	 */
	public int getIncludedValueCount() {
		return includedRows.getIncludedValueCount();
	}
	
	public Included getIncludedRows() {
		return includedRows;
	}
	
	/**
	 * Converts indexes into included items, i.e. row is sorted order.
	 * So row 0 may correspond to the 12th item.
	 * 
	 * @param row
	 * @return
	 */
	public Integer getIncludedIndex(int row) {
		Integer result = null;
		if (row < includedDataRowIndices.size()) {
			result = includedDataRowIndices.get(row);
		}
		return result;
	}
	
	/**
	 * Determines if all rows are being marked as includes.
	 * @return
	 */
	public boolean containsAllRows() {
		return includedRows.containsAllRows();
	}
	
	
	public String getIncludedStringValue(MetaData metaData, int index ) {
		if (index >= 0 && index < includedDataRowIndices.size()) {
			return metaData.getStringValue(includedDataRowIndices.get(index));
		}
		return null;
	}

	/**
	 * Shares rather than copies the four references, so both orders see later changes made to
	 * these lists.
	 */
	public void copyGraphOrder(GraphOrder graphOrder) {
		this.includedRows = graphOrder.includedRows;
		this.rowIndexInSortOrder = graphOrder.rowIndexInSortOrder;
		this.metaDataSortOrder = graphOrder.metaDataSortOrder;
		this.includedDataRowIndices = graphOrder.includedDataRowIndices;
	}
}
