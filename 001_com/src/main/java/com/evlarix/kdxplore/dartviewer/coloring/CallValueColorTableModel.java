/*
 * Presents a call-value-to-colour map as a two-column Swing table model, with call values in
 * column 0 and colours in column 1. The constructor copies the given map into a sorted map. Every
 * row lookup turns a row number into the key at that position in sort order, so row order follows
 * the comparator and not the caller's map.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.datatables.util.MixedString;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.privozo.ui.table.BspAbstractTableModel;

public class CallValueColorTableModel extends BspAbstractTableModel 
{
	private static final long serialVersionUID = 1L;

	public static final int COLOR_COLUMN_INDEX = 1;
	
	private final SortedMap<String, Color> colorByValue;
	
	private final boolean editable;
	
	public CallValueColorTableModel(boolean editable, Map<String,Color> map) 
	{
		super(new String[] {  "Call Value", "Colour" });
		this.editable = editable;
		
		// Keys are ordered by comparing MixedString wrappers. Two strings this comparator reports
		// as equal become one TreeMap key, so putAll keeps only the later colour.
		colorByValue = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return new MixedString(o1).compareTo(new MixedString(o2));
			}
		});
		colorByValue.putAll(map);
	}
	
	public Map<String,Color> getColourMap() {
		// Returns a new HashMap, so edits to it never reach the table and the sorted order is
		// lost.
		return new HashMap<>(colorByValue);
	}
	@Override
	public Class<?> getColumnClass(int c) 
	{
		switch(c) {
		case 0:
			return String.class;
		case COLOR_COLUMN_INDEX:
			return Color.class;
		}
		return Object.class;
	}
	
	
	@Override
	public int getRowCount() {
		return colorByValue.size();
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return editable && (columnIndex == COLOR_COLUMN_INDEX);
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (! editable) {
			return;
		}
		
		// Only colours in column 1 are accepted, and any other value or column is ignored. Edits
		// never add or remove keys, so the row-to-key mapping stays fixed and only this one row
		// needs an update event.
		if ((columnIndex == COLOR_COLUMN_INDEX) && (aValue instanceof Color)) {
			String callValue =  colorByValue.keySet().stream().collect(Collectors.toList()).get(rowIndex);
			colorByValue.put(callValue, (Color) aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String callValue = colorByValue.keySet().stream().collect(Collectors.toList()).get(rowIndex);
		switch(columnIndex) {
		case 0: return callValue.toString();
		case COLOR_COLUMN_INDEX: return colorByValue.get(callValue);
		}
		return null;
	}
}
