/*
 * Holds one metadata column's display values, indexed by row, together with the sort order and
 * included-row set inherited from GraphOrder. It serves those values to graph code in sort order.
 * Two iterators walk rowIndexInSortOrder and yield pairs of (position in sort order, data): one
 * covers every row, the other only rows in includedRows. sortDataUsing adopts another GraphData's
 * order and rebuilds includedDataRowIndices. getIncludedData(int) and getIncludedIndex read that
 * rebuilt list. In both iterators hasNext is what advances, so it must be called once before each
 * next.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.Included;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class GraphData extends GraphOrder {

	private final MetaData metaData;
	private final List<MetaDataDisplayData> allData;
	private final int uniqueValueCount;

	public GraphData(MetaData id, MetaData mmd,
			List<MetaDataDisplayData> list,
			List<Pair<MetaData,SortOrder>> msort,
			List<Integer> rowIndexInSortOrder,
			Included includedRows) {
		
		super(id, msort, rowIndexInSortOrder, includedRows);
		this.metaData = mmd;
		this.allData = list;
		
		// Determine number of unique values for metadata
		Set<String> uv = new HashSet<>();
		// Counts distinct stringValue over all rows, included or not; values a, b, a give 2.
		for (MetaDataDisplayData d : allData) {
			uv.add(d.stringValue);
		}
		uniqueValueCount = uv.size();
	}
	
	public MetaData getMetaData() {
		return metaData;
	}
	
	public int getUniqueValueCount() {
		return uniqueValueCount;
	}
		
	/**
	 * Without id metadata the description is returned unchanged; otherwise the id metadata's name
	 * and ": " are prepended.
	 */
	public String getXYtooltip(String xDesc) {
		if (idMetadata==null) {
			return xDesc;
		}
		return idMetadata.getMetaDataName() + ": "+xDesc;
	}

	public String toString() {
		return String.format("SMMDL[numeric=%s, id=%s for %s with %d entries (%d included)]",
				getMetaData().isNumeric(),
				getIdMetaDataName(),
				getMarkerMetaDataName("?"),
				allData.size(),
				includedRows.getIncludedValueCount());
	}
	
	/**
	 * Get the data for the included indices.
	 * @return Iterable over the data in the included indices.
	 */
	public Iterable<Pair<Integer,MetaDataDisplayData>> getIncludedData() {
		return new IncludeDataIterable();
	}

	class IncludeDataIterable implements Iterable<Pair<Integer,MetaDataDisplayData>> {

		@Override
		public Iterator<Pair<Integer,MetaDataDisplayData>> iterator() {
			return new IncludedDataIterator();
		}
		
	}
	
	// Returns the Pair of (position in sort order, Data) for each included row.
	class IncludedDataIterator implements Iterator<Pair<Integer,MetaDataDisplayData>> {
		private Integer nextIndex = -1;
		private Integer nextRowIndex;
		
		IncludedDataIterator() {
			nextIndex = -1;
		}

		@Override
		public boolean hasNext() {
			if (nextIndex == Integer.MIN_VALUE) {
				throw new IllegalStateException();
			}
			// Each call moves past the previous position, then skips rows missing from
			// includedRows. A second hasNext before next therefore skips an element. For example,
			// order [4,1,3] with rows {1,3} included stops first at position 1, row 1.
			this.nextIndex += 1;
			int size = rowIndexInSortOrder.size();
			while (nextIndex < size) {
				nextRowIndex = rowIndexInSortOrder.get(nextIndex);
				if (includedRows.containsIndex(nextRowIndex)) {
					return true;
				}
				nextIndex += 1;
			}
			return false;
		}

		@Override
		public Pair<Integer, MetaDataDisplayData> next() {
			// nextRowIndex stays null until hasNext has found a row.
			if (nextRowIndex == null) {
				throw new NoSuchElementException();
			}
			MetaDataDisplayData result = allData.get(nextRowIndex);
			// The first value is the position in sort order, not the row index.
			return Pair.of(nextIndex, result);
		}  
	}
	
	/**
	 * Get the data for all indices, sorted.
	 * @return Iterable over all the data in sort order.
	 */
	public Iterable<Pair<Integer,MetaDataDisplayData>> getSortedData() {
		return new SortedDataIterable();
	}
	
	class SortedDataIterable implements Iterable<Pair<Integer,MetaDataDisplayData>> {

		@Override
		public Iterator<Pair<Integer,MetaDataDisplayData>> iterator() {
			return new SortedDataIterator();
		}
		
	}
	
	class SortedDataIterator implements Iterator<Pair<Integer,MetaDataDisplayData>> {
		private Integer nextIndex = -1;
		private Integer nextRowIndex;
		
		SortedDataIterator() {
			nextIndex = -1;
		}

		/**
		 * At the end of the order both fields become null, so hasNext returns false and next
		 * throws NoSuchElementException.
		 */
		private void computeNext() {
			if (nextIndex == Integer.MIN_VALUE) {  
				throw new IllegalStateException();  
			}

			this.nextIndex += 1;
			
			if (nextIndex < GraphData.this.rowIndexInSortOrder.size()) {
				this.nextRowIndex = GraphData.this.rowIndexInSortOrder.get(nextIndex);
			}
			else {
				nextRowIndex = null;
				nextIndex = null;
			}
		}


		@Override
		public boolean hasNext() {
			computeNext();
			boolean hasNext = this.nextRowIndex != null;
			
			return hasNext;
		}

		@Override
		public Pair<Integer, MetaDataDisplayData> next() {
			if (nextRowIndex == null) {
				throw new NoSuchElementException();
			}
			MetaDataDisplayData result = allData.get(nextRowIndex);
			return Pair.of(nextIndex,result);
		}  
	}
	
	public List<MetaDataDisplayData> getAllData() {
		return Collections.unmodifiableList(allData);
	}
	
	/**
	 * index counts included rows in sort order; any value outside the range gives null.
	 */
	public MetaDataDisplayData getIncludedData(int index) {
		if (index >= 0 && index < includedDataRowIndices.size()) {
			return allData.get(includedDataRowIndices.get(index));
		}
		return null;
	}
	
	/**
	 * NaN sorts before every number and equals another NaN, unlike Float.compare, which places NaN
	 * last. For example, compareFloats(NaN, 1f) is -1.
	 */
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

	/**
	 * Both items are looked up again in allData by rowIndex, so null entries sort first. DESC
	 * swaps the arguments, so NaN ends up last. Any other order falls back to comparing row
	 * indices.
	 */
	public int compare(SortOrder sortOrder, MetaDataDisplayData o1, MetaDataDisplayData o2) {
		MetaDataDisplayData mdd1 = allData.get(o1.rowIndex);
		MetaDataDisplayData mdd2 = allData.get(o2.rowIndex);
		int diff;
		if (mdd1 == null) {
			diff = (mdd2 == null) ? 0 : -1;
		}
		else if (mdd2 == null) {
			diff = 1;
		}
		else {
			switch (sortOrder) {
			case ASC:
				diff = compareFloats(mdd1.floatValue, mdd2.floatValue);
				break;
				
			case DESC:
				diff = compareFloats(mdd2.floatValue, mdd1.floatValue);
				break;
					
			default:
				diff = Integer.compare(o1.rowIndex, o2.rowIndex);
				break;
			}
		}
		return diff;
	}

	/**
	 * Shares the other object's order list rather than copying it. It then filters that list with
	 * this object's own includedRows. For example, order [2,0,1] with row 0 excluded gives [2,1].
	 */
	public void sortDataUsing(GraphData sortControl) {		
		rowIndexInSortOrder = sortControl.rowIndexInSortOrder;
		
		// Clear the sorted indices of included data
		includedDataRowIndices = new ArrayList<>();
		
		if (includedRows.containsAllRows()) {
			// Easy: sorted indices are just
			// all the rows.
			includedDataRowIndices.addAll(rowIndexInSortOrder);
		}
		else {
			for (Integer rowIndex : rowIndexInSortOrder) {
				if (includedRows.containsIndex(rowIndex)) {
					includedDataRowIndices.add(rowIndex);
				}
			}
		}
	}

	public String getIdMetaDataName() {
		return idMetadata==null ? "" : idMetadata.getMetaDataName().getDisplayedName();
	}
	
	public DataType getMarkerMetaDataType() {
		return metaData==null ? null : metaData.getDataType();
	}
	
	public String getMarkerMetaDataName(String defalt) {
		return metaData==null ? defalt : metaData.getMetaDataName().getDisplayedName();
	}

	public int getIncludedValueCount() {
		return includedRows.getIncludedValueCount();
	}
	
	/** Returns the index in rows[] of an included row
	 * @param row
	 * @return the index or null if there are fewer than (row+1) values in the included
	 * set.
	 */
	public Integer getIncludedIndex(int row) {
		Integer result = null;
		if (row < includedDataRowIndices.size()) {
			result = includedDataRowIndices.get(row);
		}
		return result;
	}

	/** Returns the ID labels for all the included data.
	 * @return List[String] with the ID labels.
	 */
	public List<String> getIncludedDataIdLabels() {
		List<String> result = new ArrayList<>();
		// Labels come out in sort order, because getIncludedData walks rowIndexInSortOrder.
		for (Pair<Integer, MetaDataDisplayData> d : getIncludedData()) {
			result.add(d.second.idValue);
		}
		return result;
	}
	
	public boolean containsAllRows() {
		return includedRows.containsAllRows();
	}

	/**
	 * indexOf scans the whole order for each row, and a row not present maps to -1.
	 */
	public List<Integer> convertIndicesToSortOrder(List<Integer> rows) {
		List<Integer> result = new ArrayList<>(rows.size());
		for (Integer row : rows) {
			// Maps each row index to its position in rowIndexInSortOrder.
			int sortedIndex = rowIndexInSortOrder.indexOf(row);
			result.add(sortedIndex);
		}
		return result;
	}

	public SortOrder getSortOrder() {
		// Reports only the first sort key's order; an empty sort list throws
		// IndexOutOfBoundsException.
		return metaDataSortOrder.get(0).getSecond();
	}

	public boolean containsAnyRows() {
		int includedValueCount = getIncludedRows().getIncludedValueCount();
		return includedValueCount > 0;
	}

	/**
	 * Also returns true when no rows are included, since the loop never runs.
	 */
	public boolean allNaN() {
		for (Pair<Integer,MetaDataDisplayData> pair : getIncludedData()) {
			if ( ! Float.isNaN(pair. second.floatValue)) {
				return false;
			}
		}
		return true;
	}

	public MetaDataName getMetaDataName() {
		return metaData.getMetaDataName();
	}

	public boolean isAllIncluded() {
		// Compares the metadata's total value count with the number of included rows.
		boolean b = metaData.getValueCount() == getIncludedValueCount();
		return b;
	}

	public Set<String> getIncludedUnique() {
		List<MetaDataDisplayData> allData = getAllData();
		
		// Unlike uniqueValueCount, only included rows are counted, and they are scanned by row
		// index rather than sort order.
		Set<String> includedUnique = IntStream.range(0,allData.size())
				.filter(i -> includedRows.containsIndex(i))
				.mapToObj(i -> allData.get(i).stringValue)
				.collect(Collectors.toSet());
		
		return includedUnique;
	}

	public Integer getIndexOfValue(String value) {

		// Searches every row, included or not, and returns the sort position of the first matching
		// string, or null if none matches.
		for (Pair<Integer,MetaDataDisplayData> pair : getSortedData()) {
			if (pair.second.stringValue.equals(value)) {
				return pair.first;
			}
		}
		
		return null;
	}

}
