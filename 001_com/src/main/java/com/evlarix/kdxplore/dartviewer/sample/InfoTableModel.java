/*
 * Read-only two-column table that lists metadata names beside their values, joining the given
 * lists in order.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.privozo.ui.table.BspAbstractTableModel;

public class InfoTableModel extends BspAbstractTableModel
{
	
	private final List<Pair<MetaDataName, String>> data;
	
	@SafeVarargs
	public InfoTableModel(List<Pair<MetaDataName, String>>... lists) {
		super("Metadata Name", "Value");
		
		// Rows are copied into a new list. Null lists are skipped, so passing no lists gives an
		// empty table.
		data = new ArrayList<>();
		
		for (List<Pair<MetaDataName, String>> list : lists) {
			if (list != null) { data.addAll(list); }
		}
		
	}
	
	@Override
	public int getRowCount() { return data.size(); }
	
	@Override
	public Class<?> getColumnClass(int c) { return String.class; }
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		Pair<MetaDataName, String> pair = data.get(rowIndex);
		
		switch (columnIndex) {
			case 0: 
				// Returns the MetaDataName itself; a text renderer shows its toString, which is
				// the displayed name.
				return pair.first;
			case 1:
				return pair.second;
			default:
				return null;
		}		
	}
	
}
