/*
 * A Swing table model that lists metadata names in a name column and an editable Boolean "Graph?"
 * column. Each row is a MetaData held in the metaData list, and checked rows are kept as row
 * indices in shouldGraph. notifyMetaDataNamesChanged rebuilds and sorts the rows, restores the
 * default selections from MetaDataNameProperties, and returns a TaskMeta per name.
 * notifyFiltersChanged returns the same kind of map. In both, the priority comes from the checked,
 * selected and focus state. graphDataUpdated and handleError each replace one row, found by name.
 * Subclasses supply fireCheckGraphsChanged, which is passed the full set of checked names on each
 * change, and isFocused.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadata.IncludedMetaData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataPriority;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.util.TableRowTransferHandler;
import com.evlarix.kdxplore.dartviewer.viewer.MetaDataNameProperties;
import com.evlarix.util.TableColumnInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.table.AbstractTableModel;

public abstract class MetaDataTableModel 
	extends AbstractTableModel
	implements TableRowTransferHandler.TModel
{
	private static final long serialVersionUID = 1L;

	public static final String MD_NAME = "Metadata Name";

	/**
	 * Row that handleError puts in place of a name whose loading failed; it passes -1 as the first
	 * constructor argument.
	 */
	protected static class ErroneousMetaData extends MetaData {
		public ErroneousMetaData(MetaDataName mmd) {
			super(-1, mmd);
		}
	}
	
	protected static class NameColumnInfo extends TableColumnInfo<MetaData> {

		public NameColumnInfo() {
			super(MD_NAME, String.class);
		}

		@Override
		public Object getColumnValue(int rowIndex, MetaData t) {
			return t.getMetaDataName();
		}
	}
	
	protected final List<MetaData> metaData = new ArrayList<>();

	/**
	 * Holds row positions, not names, so it is only valid while the order of metaData is
	 * unchanged; notifyMetaDataNamesChanged clears it before rebuilding the rows.
	 */
	protected final Set<Integer> shouldGraph = new HashSet<>();
	/**
	 * Row positions that getSelected turns into names, which lifts those names to HIGH priority in
	 * createPriorityMap.
	 */
	protected final Set<Integer> isSelected = new HashSet<>();
	
	/**
	 * The constructor fixes the column order: index 0 is the name and index 1 is "Graph?".
	 * getChecked(int) and setChecked reach the check column through index 1.
	 */
	protected final List<TableColumnInfo<MetaData>> columnInfo = new ArrayList<>();
	
	protected final MetaDataNameProperties metaDataNameProperties;

	public MetaDataTableModel(MetaDataNameProperties metaDataNameProperties) {
		
		this.metaDataNameProperties = metaDataNameProperties;

		columnInfo.clear();
		columnInfo.add(new NameColumnInfo());
		columnInfo.add(new TableColumnInfo<MetaData>("Graph?", Boolean.class) {
			@Override
			public Object getColumnValue(int rowIndex, MetaData t) {
				return shouldGraph.contains(rowIndex);
			}
			@Override
			public boolean isEditable(int rowIndex) {
				return true;
			}
			// Ignores non-Boolean values. Otherwise it updates both the row set and the selection
			// stored in MetaDataNameProperties, then passes the full checked set to the subclass
			// before repainting the row.
			@Override
			public void setColumnValue(int rowIndex, MetaData mmd, Object aValue) {
				if (! (aValue instanceof Boolean)) {
					return;
				}
				Boolean b = (Boolean) aValue;
				if (b.booleanValue()) {
					shouldGraph.add(rowIndex);
					metaDataNameProperties.addMetaDataSelection(mmd.getMetaDataName());
				}
				else {
					shouldGraph.remove(rowIndex);
					metaDataNameProperties.removeMetaDataSelection(mmd.getMetaDataName());
				}
				fireCheckGraphsChanged(getChecked());
				fireTableRowsUpdated(rowIndex,rowIndex);
			}
		});
	}
	
	abstract protected void fireCheckGraphsChanged(Set<MetaDataName> checked);
	
	public MetaData getMetaData(int row) {
		return metaData.get(row);
	}
	
	/**
	 * Builds the map by scanning from the last row to the first, so when a name is repeated the
	 * lowest row index wins. Selections that match no row are skipped, and listeners are told even
	 * when nothing ends up checked.
	 */
	protected void loadDefaultSelections(Set<MetaDataName> selections) {
		shouldGraph.clear();
		Map<MetaDataName,Integer> rowIndexByMetadataName = new HashMap<>();
		int index = metaData.size();
		while (--index >= 0) {
			MetaData md = metaData.get(index);
			rowIndexByMetadataName.put(md.getMetaDataName(), index);
		}
		if (!selections.isEmpty()) {

			for (MetaDataName sel : selections) {
				Integer rowIndex = rowIndexByMetadataName.get(sel);
				if (rowIndex != null) {
					shouldGraph.add(rowIndex);
				}
			}
		}
		fireCheckGraphsChanged(getChecked());
	}

	@Override
	public int getRowCount() {
		return metaData==null ? 0 : metaData.size();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnInfo.get(columnIndex).getColumnClass();
	}
	
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return columnInfo.get(columnIndex).isEditable(rowIndex);
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		TableColumnInfo<MetaData> tci = columnInfo.get(columnIndex);
		// Non-editable columns, such as the name column, silently drop writes.
		if (!tci.isEditable(rowIndex)) {
			return;
		}
		MetaData mmd = metaData.get(rowIndex);
		tci.setColumnValue(rowIndex, mmd, aValue);
	}	
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Returns null for an out-of-range row or column instead of throwing.
		try {
			MetaData md = metaData.get(rowIndex);
			return columnInfo.get(columnIndex).getColumnValue(rowIndex,md);
		}
		catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	@Override
	public int getColumnCount() {
		return columnInfo.size();
	}
	
	@Override
	public String getColumnName(int column) {
		return columnInfo.get(column).getColumnName();
	}
	
	public boolean getChecked(int rowIndex) {
		MetaData md=metaData.get(rowIndex);
		TableColumnInfo<MetaData> tableColumnInfo = columnInfo.get(1);
		return (Boolean) tableColumnInfo.getColumnValue(rowIndex, md);
	}

	/**
	 * Goes through the "Graph?" column setter, so the stored selections and listeners are updated
	 * the same way as a click in the table.
	 */
	public void setChecked(int rowIndex,boolean isChecked){
		MetaData md=metaData.get(rowIndex);
			TableColumnInfo<MetaData> tableColumnInfo = columnInfo.get(1);
			tableColumnInfo.setColumnValue(rowIndex, md, isChecked);
			if(isChecked)shouldGraph.add(rowIndex);
			else shouldGraph.remove(rowIndex);
			
	}
	
	/**
	 * Converts the checked row positions into names; a name shown in two rows appears once.
	 */
	public Set<MetaDataName> getChecked() {
		return shouldGraph.stream()
			.map(r -> metaData.get(r).getMetaDataName())
			.collect(Collectors.toSet());
	}
	
	/**
	 * Names not in the table are ignored. If all values are included, the graph data's own
	 * MetaData replaces the row; otherwise the row becomes an IncludedMetaData wrapper.
	 */
	public void graphDataUpdated(GraphData graphData, SortOrder sortOrder) {
		
		Integer idx = getIndexOfMetaData(graphData.getMetaDataName());
		if (idx != null) {
			boolean allIncluded = graphData.isAllIncluded();
			metaData.set(idx, allIncluded ? graphData.getMetaData() : new IncludedMetaData(graphData));
			fireTableDataChanged();
		}
		
	}
	
	/**
	 * Linear scan over the rows; returns null rather than -1 when no row has the name.
	 */
	protected Integer getIndexOfMetaData(MetaDataName metaDataName){
		OptionalInt findAny = IntStream.range(0,metaData.size()).filter(i->metaData.get(i).getMetaDataName().equals(metaDataName)).findAny();
		return(findAny.isPresent()?findAny.getAsInt():null);

	}

	public Map<? extends MetaDataName, ? extends TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> metaDataNames) {
	
		List<MetaData> newMetaData = new ArrayList<>(metaData.size());
		metaData.clear();
		shouldGraph.clear();
		int i=0;
		for (MetaDataName metaDataName : metaDataNames) {
			newMetaData.add(new MetaData(i, metaDataName));
		}
		// Sorting happens before the default selections are loaded, because loadDefaultSelections
		// records final row positions.
		Collections.sort(newMetaData);
		metaData.addAll(newMetaData);
		/*
		 * SetDefaultSelection
		 */
		Set<MetaDataName> defaultSelections = metaDataNameProperties.getDefaultSelections();
		loadDefaultSelections(defaultSelections);
		fireTableDataChanged();
		return createPriorityMap(metaDataNames);
		
	}

	/**
	 * Precedence runs checked, then selected, then focused, then the rest. For example, a name
	 * that is both checked and selected gets HIGHEST, while an unchecked, unselected name gets
	 * NORMAL in a focused view and LOWEST otherwise. Every entry uses DESC.
	 */
	private Map<MetaDataName, TaskMeta> createPriorityMap(Collection<MetaDataName> metaDataNames) {
		
		Map<MetaDataName, TaskMeta> map = new HashMap<>();
		for (MetaDataName metaDataName : metaDataNames) {
			MetaDataPriority priority;
			if (getChecked().contains(metaDataName)) {
				priority = MetaDataPriority.HIGHEST;
			} else if (getSelected().contains(metaDataName)) {
				priority = MetaDataPriority.HIGH;
			} else if (isFocused()) {
				priority = MetaDataPriority.NORMAL;
			} else {
				priority = MetaDataPriority.LOWEST;
			}
			TaskMeta taskMeta = new TaskMeta(priority, SortOrder.DESC);
			map.put(metaDataName, taskMeta);
		}
		return map;
	}

	private Set<MetaDataName> getSelected() {
		return isSelected.stream()
			.map(r -> metaData.get(r).getMetaDataName())
			.collect(Collectors.toSet());
	}

	protected abstract boolean isFocused();

	/**
	 * Keeps the rows and their checks but empties each row's values, then returns priorities for
	 * the names already shown.
	 */
	public Map<? extends MetaDataName, ? extends TaskMeta> notifyFiltersChanged() {
		
		List<MetaDataName> existingMetaDataNames = new ArrayList<>(metaData.size());
		for (MetaData metaData : this.metaData) {
			existingMetaDataNames.add(metaData.getMetaDataName());
			metaData.setValues(Collections.emptyList());
		}
		
		fireTableDataChanged();
		
		return createPriorityMap(existingMetaDataNames);
		
	}
	
	public void unfilteredMetaDataUpdated(MetaData metaData) {}
	
	public void filteredMetaDataUpdated(MetaData metaData) {}
	
	/**
	 * Unknown names are ignored; a known name's row is replaced in place and keeps its position.
	 */
	public void handleError(MetaDataName metaDataName) {
		Integer idx = getIndexOfMetaData(metaDataName);
		if (idx != null) {
			metaData.set(idx, new ErroneousMetaData(metaDataName));
			fireTableDataChanged();
		}
	}

	/**
	 * Listeners first get an empty set. Each setChecked call then goes through the column setter,
	 * which notifies them again for every row.
	 */
	public void uncheckAll() {
		fireCheckGraphsChanged(Collections.emptySet());
		for (int r = 0 ;  r < getRowCount() ; r++) {
			setChecked(r, false);
		}
	}
}
