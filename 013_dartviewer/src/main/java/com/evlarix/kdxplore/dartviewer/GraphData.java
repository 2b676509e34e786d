/*
 * Holds one meta data column's display values by row index and reads them through the sort order
 * and inclusion set inherited from GraphOrder. The constructor counts distinct string values over
 * all rows. Two iterators walk rowIndexInSortOrder and yield pairs of sort position and row data:
 * one for every row, one skipping rows the Included set leaves out. Most lookup helpers build on
 * these iterators. sortDataUsing lets one instance adopt another's row order while keeping its own
 * inclusion set.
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
	
	public GraphData(MetaData mmd, List<MetaDataDisplayData> list, List<Pair<MetaData, SortOrder>> metaDataSortOrder,
			List<Integer> rowIndexInSortOrder, Included includedRows) {
		super(metaDataSortOrder, rowIndexInSortOrder, includedRows );
		this.metaData = mmd;
		this.allData = list;
		
		// Counts across every row, included or not, so the values "A", "B", "A" give 2.
		Set<String> uniqueValues = new HashSet<>();
		for (MetaDataDisplayData d : allData) {
			uniqueValues.add(d.stringValue);
		}
		this.uniqueValueCount = uniqueValues.size();
	}
	
	public MetaData getMetaData() {
		return metaData;
	}
	
	public int getUniqueValueCount() {
		return uniqueValueCount;
	}
	
	@Override
	public String toString() {
		return String.format(
				"SMMDL[numeric=%s, %s with %d entries (%d included)]",
				getMetaData().isNumeric(),
				getMarkerMetaDataName("?"),
				
				allData.size(),
				includedRows.getIncludedValueCount());
	}
	
	/**
	 * Iterate over included data.
	 * @return first int is the index, second is the data
	 */
	public Iterable<Pair<Integer,MetaDataDisplayData>> getIncludedData() {
		return new IncludeDataIterable();
	}
	
	class IncludeDataIterable implements Iterable<Pair<Integer,MetaDataDisplayData>> {

		@Override
		public Iterator<Pair<Integer, MetaDataDisplayData>> iterator() {
			return new IncludedDataIterator();
		}
		
	}
	
	/**
	 * Yields only rows in includedRows, in sort order. The pair's first value is the position in
	 * the full sort order, not among included rows. With order [4,0,2] and rows 0 and 2 included,
	 * it yields (1, row 0) and then (2, row 2).
	 */
	class IncludedDataIterator implements Iterator<Pair<Integer, MetaDataDisplayData>> {

		private Integer nextIndex = -1;
		private Integer nextRowIndex;
		
		IncludedDataIterator() {
			nextIndex = -1;
		}
		
		/**
		 * Each call moves the cursor on to the next included row, so hasNext must be called
		 * exactly once before each next, as a for-each loop does.
		 */
		@Override
		public boolean hasNext() {
			if (nextIndex == Integer.MIN_VALUE) {
				throw new IllegalStateException();
			}
			
			nextIndex = nextIndex+1;
			final int size = rowIndexInSortOrder.size();
			for ( ; nextIndex<size; ++nextIndex) {
				nextRowIndex = rowIndexInSortOrder.get(nextIndex);
				if (includedRows.containsIndex(nextRowIndex)) {
					return true;
				}
			}
			
			return false;
		}

		@Override
		public Pair<Integer, MetaDataDisplayData> next() {
			// nextRowIndex stays null until hasNext finds a row, so calling next first throws.
			if (nextRowIndex == null) {
				throw new NoSuchElementException();
			}
			MetaDataDisplayData result = allData.get(nextRowIndex);
			return Pair.of( nextIndex, result);
		}
		
	}
	
	/**
	 * Iterate over all data in sort order.
	 * @return first int is the index, second is the data
	 */
	public Iterable<Pair<Integer,MetaDataDisplayData>> getSortedData() {
		return new SortedDataIterable();
	}
	
	class SortedDataIterable implements Iterable<Pair<Integer,MetaDataDisplayData>> {

		@Override
		public Iterator<Pair<Integer, MetaDataDisplayData>> iterator() {
			return new SortedDataIterator();
		}
		
	}
	
	/**
	 * Walks every row in sort order, with the same pair form and the same one-hasNext-per-next
	 * rule as the included iterator.
	 */
	class SortedDataIterator implements Iterator<Pair<Integer, MetaDataDisplayData>> {

		private Integer nextIndex = -1;
		private Integer nextRowIndex;
		
		SortedDataIterator() {
			nextIndex = -1;
		}
		
		private void computeNext() {
			if (nextIndex == Integer.MIN_VALUE) {
				throw new IllegalStateException();
			}
			
			nextIndex = nextIndex+1;
			if (nextIndex < rowIndexInSortOrder.size()) {
				nextRowIndex = rowIndexInSortOrder.get(nextIndex);
				
			} else {
				// Clearing both fields at the end makes a later next throw NoSuchElementException.
				nextRowIndex = null;
				nextIndex = null;
			}
		}
		
		@Override
		public boolean hasNext() {
			computeNext();
			boolean hasNext = nextRowIndex != null;
			return hasNext;
		}

		@Override
		public Pair<Integer, MetaDataDisplayData> next() {
			if (nextRowIndex == null) {
				throw new NoSuchElementException();
			}
			MetaDataDisplayData result = allData.get(nextRowIndex);
			return Pair.of( nextIndex, result);
		}
		
	}
	
	public List<MetaDataDisplayData> getAllData() {
		return Collections.unmodifiableList(allData);
	}
	
	/**
	 * index counts positions among included rows in sort order; a value outside 0..size-1 gives
	 * null.
	 */
	public MetaDataDisplayData getIncludedData(int index) {
		if (index >= 0 && index < includedDataRowIndices.size()) {
			return allData.get(includedDataRowIndices.get(index));
		}
		return null;
	}

	/**
	 * NaN sorts before every number and two NaNs compare equal; other values follow Float.compare.
	 * For example, compareFloats(NaN, 1f) is -1 and compareFloats(2f, 1f) is 1.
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
	 * Both items are fetched again from allData by rowIndex, and a null entry sorts before a
	 * non-null one. ASC orders by floatValue, DESC swaps the arguments so 5.0 comes before 2.0,
	 * and any other order keeps row-index order.
	 */
	public int compare(SortOrder sortOrder, MetaDataDisplayData o1, MetaDataDisplayData o2) {
		
        MetaDataDisplayData mdd1 = allData.get(o1.rowIndex);
        MetaDataDisplayData mdd2 = allData.get(o2.rowIndex);
        	
        
		int diff;
		if (mdd1 == null) {
			diff = mdd2 == null ? 0 : -1;
			
		} else {
			if (mdd2 == null) {
				diff = 1;
			} else {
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
		}
		
		return diff;
	}
	
	/**
	 * Shares the other instance's order list, then rebuilds the included row indices in that order
	 * from this instance's own includedRows.
	 */
	public void sortDataUsing( GraphData sortControl ) {
		this.rowIndexInSortOrder = sortControl.rowIndexInSortOrder;
		this.includedDataRowIndices = new ArrayList<>();
		if (includedRows.containsAllRows()) {
			this.includedDataRowIndices.addAll( rowIndexInSortOrder );
		} else {
			for (Integer rowIndex : rowIndexInSortOrder) {
				if (includedRows.containsIndex(rowIndex)) {
					this.includedDataRowIndices.add(rowIndex);
				}
			}
		}
	}

	public DataType getMarkerMetaDataType() {
		return metaData==null ? null : metaData.getDataType();
	}

	public String getMarkerMetaDataName(String defalt) {
		return metaData==null ? defalt : metaData.getMetaDataName().getDisplayedName();
	}

	@Override
	public int getIncludedValueCount() {
		return includedRows.getIncludedValueCount();
	}

	/**
	 * Maps a position among included rows to its row index; a position at or past the included
	 * count gives null.
	 */
	@Override
	public Integer getIncludedIndex(int row) {
		Integer result = null;
		if (row < includedDataRowIndices.size()) {
			result = includedDataRowIndices.get(row);
		}
		return result;
	}

	public List<String> getIncludedDataIdLabels() {
		List<String> result = new ArrayList<>();
		for (Pair<Integer, MetaDataDisplayData> d : getIncludedData()) {
			result.add(d.second.idValue);
		}
		return result;
	}
	
	/**
	 * Determines if all rows are being marked as includes.
	 * @return
	 */
	@Override
	public boolean containsAllRows() {
		return includedRows.containsAllRows();
	}

	/**
	 * Converts the index values into sort order index values.
	 * 
	 * @param rows indexes
	 * @return corresponding sort order indexes
	 */
	public List<Integer> convertIndicesToSortOrder(List<Integer> rows) {
		List<Integer> result = new ArrayList<>( rows.size() );
		for (Integer row : rows) {
			// Maps each row index to its position in rowIndexInSortOrder.
			int sortedIndex = rowIndexInSortOrder.indexOf(row);
			// indexOf is a linear search and gives -1 for a row missing from the order; with order
			// [4,0,2], rows [2,4] become [2,0].
			result.add(sortedIndex);
		}
		return result;
	}

	public SortOrder getSortOrder() {
		// The first sort pair is the primary key; with no pairs the data counts as unsorted.
		return metaDataSortOrder.isEmpty() ? SortOrder.UNSORTED : metaDataSortOrder.get(0).getSecond();
	}

    public boolean containsAnyRows() {
        int includedValueCount = getIncludedRows().getIncludedValueCount();
        return includedValueCount > 0;
    }
    
    /**
     * Also returns true when no rows are included, because the loop then never runs.
     */
    public boolean allNaN() {
        for (Pair<Integer,MetaDataDisplayData> pair : getIncludedData()) {
            if (! Float.isNaN( pair.getSecond().floatValue)) {
                return false;
            }
        }
        return true;
    }

	public MetaDataName getMetaDataName() {
		return this.metaData.getMetaDataName();
	}

	public boolean isAllIncluded() {
		boolean b = metaData.getValueCount() == getIncludedValueCount();
		return b;
	}

	public Set<String> getIncludedUnique() {
		List<MetaDataDisplayData> allData = getAllData();
		// Scans rows in index order, not sort order, collecting the distinct strings of included
		// rows.
		Set<String> includedUnique = IntStream.range(0, allData.size())
				.filter(i -> includedRows.containsIndex(i))
				.mapToObj(i -> allData.get(i).stringValue)
				.collect(Collectors.toSet());
		return includedUnique;
	}

	public Integer getIndexOfValue(String value) {
		// Returns the sort position of the first row, in sort order, whose string equals value, or
		// null if none matches.
		for (Pair<Integer, MetaDataDisplayData> pair : getSortedData()) {
			if (pair.getSecond().stringValue.equals(value)) {
				return pair.getFirst();
			}
		}
		return null;
	}
}
