/*
 * Table model with one row per distinct string value of a metadata column, holding that value's
 * count and its exclude flag. The constructor counts the values once through a TreeMap, so rows
 * are fixed and in natural String order. The excluded set and the externally included set can
 * later be replaced, and each replacement fires a full data change. isExternallyIncluded tells a
 * renderer whether a row's value is in the included set, where a null set counts every value as
 * included.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * One row per distinct value of a metadata column, in value order, with its count and whether
 * it is excluded. Values outside the externally included set (those no included row has) can be
 * drawn differently.
 */
public class CategoricalMetaDataListModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final int VALUE_COLUMN = 0;
	private static final int COUNT_COLUMN = 1;
	private static final int EXCLUDE_COLUMN = 2;
	private static final String[] COLUMN_NAMES = { "Value", "Count", "Exclude?" };

	/**
	 * Parallel lists: values.get(i) and counts.get(i) describe row i, and neither changes after
	 * construction.
	 */
	private final List<String> values = new ArrayList<>();
	private final List<Integer> counts = new ArrayList<>();
	private Set<String> excluded = new HashSet<>();
	private Set<String> externallyIncluded = null;

	public CategoricalMetaDataListModel(MetaData mmd) {
		// Example: values {"b","a","b"} merge into a=1, b=2, giving row 0 "a" with count 1 and row
		// 1 "b" with count 2.
		Map<String, Integer> countByValue = new TreeMap<>();
		String[] stringValues = mmd.getStringValues();
		// A null array leaves the model with zero rows.
		if (stringValues != null) {
			for (String value : stringValues) {
				countByValue.merge(value, 1, Integer::sum);
			}
		}
		for (Map.Entry<String, Integer> entry : countByValue.entrySet()) {
			values.add(entry.getKey());
			counts.add(entry.getValue());
		}
	}

	public Set<String> getExcluded() {
		return Collections.unmodifiableSet(excluded);
	}

	public void setExcluded(Set<String> excluded) {
		// Copying means later changes to the caller's set do not alter the exclude column. The
		// fired change lets every row's check box repaint.
		this.excluded = new HashSet<>(excluded);
		fireTableDataChanged();
	}

	/**
	 * rows are model indexes; an index outside 0..getRowCount()-1 throws from List.get.
	 */
	public List<String> getValues(int[] rows) {
		List<String> result = new ArrayList<>();
		for (int row : rows) {
			result.add(values.get(row));
		}
		return result;
	}

	/**
	 * null means every value is included.
	 */
	public void setExternallyIncludedSet(Set<String> included) {
		// Kept by reference, unlike the excluded set, so later changes to the caller's set show on
		// the next repaint.
		this.externallyIncluded = included;
		fireTableDataChanged();
	}

	public boolean isExternallyIncluded(int row) {
		return externallyIncluded == null || externallyIncluded.contains(values.get(row));
	}

	@Override
	public int getRowCount() {
		return values.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	/**
	 * Integer and Boolean column classes let a JTable render counts as numbers and the exclude
	 * flag as a check box.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COUNT_COLUMN:   return Integer.class;
		case EXCLUDE_COLUMN: return Boolean.class;
		default:             return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == EXCLUDE_COLUMN;
	}

	@Override
	public Object getValueAt(int row, int column) {
		switch (column) {
		case VALUE_COLUMN:   return values.get(row);
		case COUNT_COLUMN:   return counts.get(row);
		// The flag is membership of the row's value in the excluded set.
		case EXCLUDE_COLUMN: return excluded.contains(values.get(row));
		}
		return null;
	}
}
