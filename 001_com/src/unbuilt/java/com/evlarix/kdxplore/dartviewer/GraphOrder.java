package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.sample.Included;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the row sort order and the subset of included rows, kept in that sort order, for a graph.
 */
public class GraphOrder {

	protected List<Pair<MetaData,SortOrder>> metaDataSortOrder;
	
	// This contains all the indices into allData using the current sort order
	protected List<Integer> rowIndexInSortOrder;
	
	protected Included includedRows;
	protected final MetaData idMetadata;
	protected List<Integer> includedDataRowIndices;
	
	public GraphOrder(MetaData id, 
						List<Pair<MetaData,SortOrder>> metaDataSortOrder,
						List<Integer> rowIndexInSortOrder,
						Included includedRows) {
		
		this.idMetadata = id;
		this.metaDataSortOrder = metaDataSortOrder;
		// The wrapper blocks changes through this field, but it still reflects later changes to
		// the caller's list.
		this.rowIndexInSortOrder = Collections.unmodifiableList(rowIndexInSortOrder);
		this.includedRows = includedRows;
		
		if (includedRows.containsAllRows()) {
			// Shares the caller's unwrapped list, so a later clear in sortDataUsing can empty the
			// caller's list.
			this.includedDataRowIndices = rowIndexInSortOrder;
		}
		else {
			// Because the output needs to be sorted according to the requested
			// MetaData sortOrder, we iterate over the sorted data indices
			// rather than the included indices.
			this.includedDataRowIndices = new ArrayList<>(includedRows.getIncludedValueCount());
			for (Integer rowIndex : rowIndexInSortOrder) {
				if (includedRows.containsIndex(rowIndex)) {
					includedDataRowIndices.add(rowIndex);
				}
			}
		}
	}
	
	/**
	 * MetaData used to sort the data, along with the sort order
	 * @return the sort order.
	 */
	public List<Pair<MetaData,SortOrder>> getMetaDataSortOrder() {
		return metaDataSortOrder;
	}
	
	public String getXYtooltip(String xDesc) {
		if (idMetadata==null) {
			return xDesc;
		}
		return idMetadata.getMetaDataName() + ": "+xDesc;
	}
	
	public String toString() {
		return String.format("SMMDL[id=%s (%d included)]",
				getIdMetaDataName(),
				includedRows.getIncludedValueCount());
	}
	
	
	public static int compareFloats(float f1,float f2) {
		int diff;
		if (Float.isNaN(f1)) {
			diff = Float.isNaN(f2) ? 0 : -1;
		}
		else if (Float.isNaN(f2)) {
			diff = 1;
		}
		else {
			diff = Float.compare(f1, f2);
		}
		return diff;
	}


	
	public String getIdMetaDataName() {
		return idMetadata==null ? "" : idMetadata.getMetaDataName().getDisplayedName();
	}
	
	public int getIncludedValueCount() {
		return includedRows.getIncludedValueCount();
	}
	
	public Included getIncludedRows() {
		return includedRows;
	}
	
	public Integer getIncludedIndex(int row) {
		Integer result = null;
		if (row < includedDataRowIndices.size()) {
			result = includedDataRowIndices.get(row);
		}
		return result;
	}

	public boolean containsAllRows() {
		return includedRows.containsAllRows();
	}
	
	/** Get a String value for a piece of MetaData at the given included index
	 */
	public String getIncludedStringValue(MetaData metaData, int index) {
		if (index >= 0 && index < includedDataRowIndices.size()) {
			return metaData.getStringValue(includedDataRowIndices.get(index));
		}
		return null;
	}
	
	/**
	 * Copies references only, so both orders share the same lists and inclusion state afterwards.
	 */
	public void copyGraphOrder(GraphOrder graphOrder) {
		includedRows = graphOrder.includedRows;
		rowIndexInSortOrder = graphOrder.rowIndexInSortOrder;
		metaDataSortOrder = graphOrder.metaDataSortOrder;
		includedDataRowIndices = graphOrder.includedDataRowIndices;
	}
	
	
}
