/*
 * Table model over a sorted map from value strings to mutable Entry objects, each pairing a
 * metadata name with a colour. Row N is the Nth key in MixedString order. Columns 1 and 2 are
 * always editable, and an edit changes the Entry in place instead of replacing it.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.datatables.util.MixedString;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.privozo.ui.table.BspAbstractTableModel;

public class MetaDataMappedColorTableModel extends BspAbstractTableModel 
{
	private static final long serialVersionUID = 1L;

	public static final int COLOR_COLUMN_INDEX = 2;
	
	private final SortedMap<String, Entry> colorByValue 
		= new TreeMap<>(new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return new MixedString(o1).compareTo(new MixedString(o2));
				}
		});
	
	static public class Entry {
	    public MetaDataName metaDataName;
	    public Color color;
		public Entry(MetaDataName metaDataName, Color color) {
			this.metaDataName = metaDataName;
			this.color = color;
	    }
	}
	
	public MetaDataMappedColorTableModel(final Map<String,Entry> initial) {
		super(new String[] { "Value", "Meta Data", "Colour" });
		// putAll copies references, so the caller's own Entry objects are the ones setValueAt
		// later changes.
		colorByValue.putAll(initial);
	}
	
	/**
	 * The returned HashMap is a new map but shares its Entry objects with the model. Changing an
	 * entry's fields through it updates the table data, while adding or removing keys does not.
	 */
	public Map<String,Entry> getColourMap() {
		return new HashMap<>(colorByValue);
	}
	
	@Override
	public Class<?> getColumnClass(int c) 
	{
		switch(c) {
		case 0:
			return String.class;
		case 1:
			return MetaDataName.class;
		case 2:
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
		return Arrays.asList(1, 2).contains(columnIndex);
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
	{
		// Rebuilds the key list to turn the row number into its key, so a rowIndex outside 0 to
		// getRowCount()-1 throws IndexOutOfBoundsException. A value of the wrong type for its
		// column is ignored and no event is fired.
		String callValue =  colorByValue.keySet().stream().collect(Collectors.toList()).get(rowIndex);

		if ((columnIndex == 2) 
		&& (aValue instanceof Color)) 
		{
			colorByValue.get(callValue).color = (Color) aValue;
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
		else if ((columnIndex == 1) 
		&& (aValue instanceof MetaDataName)) 
		{
			colorByValue.get(callValue).metaDataName = (MetaDataName) aValue;
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String callValue = colorByValue.keySet().stream().collect(Collectors.toList()).get(rowIndex);
		switch(columnIndex) {
		case 0: return callValue.toString();
		case 1: return colorByValue.get(callValue).metaDataName;
		case 2: return colorByValue.get(callValue).color;
		}
		return null;
	}
}
