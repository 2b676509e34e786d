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

/**
 * Rows are MetaData entries and columns come from columnInfo. shouldGraph and isSelected hold
 * model row indexes, not names, so they refer to whatever entry currently sits at that row.
 */
public abstract class MetaDataTableModel extends AbstractTableModel implements TableRowTransferHandler.TModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Column header used for the Name column
	 * in the metadata and markers lists.
	 */
	public static final String MD_NAME = "Metadata Name";
	
	/**
	 * An instance of {@link MetaData} used primarily
	 * to represent errors / exceptions which occurred
	 * while generating metadata information.
	 */
	protected static class ErroneousMetaData extends MetaData {

		/**
		 * Constructor for specifying the properties
		 * of the {@link MetaData} instance.
		 * @param mmd the metadata name
		 */
		public ErroneousMetaData(MetaDataName mmd) {
			super(-1, mmd);
		}
		
	}
	
	/**
	 * Subclass of {@link TableColumnInfo} which is the
	 * column information for the metadata name column.
	 */
	protected static class NameColumnInfo extends TableColumnInfo<MetaData> {

		/**
		 * Constructor for specifying the string value of the
		 * column name.  Calls its superclass instance of
		 * {@link TableColumnInfo} using the String class.
		 */
		public NameColumnInfo() {
			super(MD_NAME, String.class);
		}

		@Override
		public Object getColumnValue(int rowIndex, MetaData t) {
			return t.getMetaDataName();
		}
		
	}
	
	/**
	 * Internal list of all of the {@link MetaData} instances
	 * which is used by the table.
	 */
	protected final List<MetaData> metaData = new ArrayList<MetaData>();
	
	/**
	 * Internal set of integers used used for tracking
	 * which row indexes are currently checked (to plot).
	 */
	protected final Set<Integer> shouldGraph = new HashSet<Integer>();
	
	/**
	 * Internal set used for tracking which row indexes are
	 * currently selected within the metadata names list.
	 */
	protected final Set<Integer> isSelected = new HashSet<Integer>();

	/**
	 * List of information about each metaData column.
	 */
	protected final List<TableColumnInfo<MetaData>> columnInfo = new ArrayList<TableColumnInfo<MetaData>>();
	
	/**
	 * The metadata name properties which are used for
	 * saving default selected metadata names.
	 */
	protected final MetaDataNameProperties metaDataNameProperties; 
	
	/**
	 * Constructor for setting the metadata name properties
	 * and initialising the columns.  Adds two columns by
	 * default.  The first shows the metadata name.
	 * The second is a checkbox for whether or not to graph
	 * the metadata.
	 * @param metaDataNameProperties refer to the metaDataNameProperties
	 * variable in the class description.
	 */
	public MetaDataTableModel(MetaDataNameProperties metaDataNameProperties) {
	    this.metaDataNameProperties = metaDataNameProperties;
	    
	    // The columns must stay in this order: the name at index 0 and "Graph?" at index 1.
	    // getChecked(int) and setChecked read column 1 directly, and subclasses append their
	    // columns after these two.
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

            @Override
            public void setColumnValue(int rowIndex, MetaData mmd, Object aValue) {
                // Values that are not Boolean are ignored, so the cell is left unchanged.
                if (! (aValue instanceof Boolean)) {
                    return;
                }
                Boolean b = (Boolean) aValue;
                if (b) {
                    shouldGraph.add(rowIndex);
                    // Checking or unchecking a row also updates the saved default selections, so
                    // the choice carries over to later loads.
                    metaDataNameProperties.addMetaDataSelection(mmd.getMetaDataName());
                }
                else {
                    shouldGraph.remove(rowIndex);
                    metaDataNameProperties.removeMetaDataSelection(mmd.getMetaDataName());
                }
                // Listeners get the whole checked set, not just this row. The row repaint follows.
                fireCheckGraphsChanged(getChecked());
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        });
	}
	
	/**
	 * Abstract method for handling when a metadata name
	 * checked graph changes.
	 * @param setOfSelectedMetaDataNames list specifying all
	 * of the metadata names which are checked to plot.
	 */
	protected abstract void fireCheckGraphsChanged(Set<MetaDataName> setOfSelectedMetaDataNames);

	/**
	 * Returns the metadata information for the specified row.
	 * @param row the metadata information to get
	 * @return the metadata information for the specified row
	 */
	public MetaData getMetaData(int row) {
	    return metaData.get(row);
	}
	
	/**
	 * Loads the set of default selected metadata columns
	 * to the metadata table.
	 * @param selections the set of default selected metadata
	 * names
	 */
	protected void loadDefaultSelections(Set<MetaDataName> selections) {
	    // Row indexes from an earlier load would point at the wrong entries, so the set is rebuilt
	    // from scratch.
	    shouldGraph.clear();
	    
        Map<MetaDataName,Integer> rowIndexByMetadataName = new HashMap<MetaDataName,Integer>();
        
        // The loop runs backwards, so when a name appears twice the lowest row index is the one
        // that stays in the map.
        int index = metaData.size();
        while (--index >= 0) {
            MetaData md = metaData.get(index);
            rowIndexByMetadataName.put(md.getMetaDataName(), index);
        }
        
        if (! selections.isEmpty()) {

            for (MetaDataName sel : selections) {
                Integer rowIndex = rowIndexByMetadataName.get(sel);
                // Selected names with no row in the table are skipped.
                if (rowIndex != null) {
                    shouldGraph.add(rowIndex);
                }
            }
        }
	    
	    // This fires even when the selections are empty, so listeners also see a cleared set.
	    fireCheckGraphsChanged(getChecked());
	}

	@Override
	public int getRowCount() {
		return metaData == null ? 0 : metaData.size();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnInfo.get(columnIndex).getColumnClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnInfo.get(columnIndex).isEditable(rowIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		TableColumnInfo<MetaData> tci = columnInfo.get(columnIndex);
		// Edits to read-only cells are dropped silently.
		if (! tci.isEditable(rowIndex)) {
			return;
		}
		MetaData mmd = metaData.get(rowIndex);
		tci.setColumnValue(rowIndex, mmd, aValue);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		try  {
			MetaData md = metaData.get(rowIndex);
			return columnInfo.get(columnIndex).getColumnValue(rowIndex, md);
		} catch (IndexOutOfBoundsException ignore) {
			// no value for a row or column outside the current data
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
	
	/**
	 * Returns whether or not a metadata name is
	 * checked / selected to plot.
	 * @param rowIndex the row index of the metadata name
	 * @return true if the metadata name is selected
	 * to plot (checked), otherwise false
	 */
	public boolean getChecked(int rowIndex) {
		MetaData md = metaData.get(rowIndex);
		// Column 1 is the "Graph?" column, so this returns whether the row's index is in
		// shouldGraph.
		TableColumnInfo<MetaData> tableColumnInfo = columnInfo.get(1);
		return (Boolean) tableColumnInfo.getColumnValue(rowIndex, md);
	}
	
	/**
	 * Sets whether a metadata name from the metadata list
	 * should be included in the next generated plot.
	 * @param rowIndex the row index of the metadata name
	 * @param isChecked true if the metadata name should
	 * be included in the next generated plot
	 */
	public void setChecked(int rowIndex, boolean isChecked) {
		MetaData md = metaData.get(rowIndex);
		TableColumnInfo<MetaData> tableColumnInfo = columnInfo.get(1);
		tableColumnInfo.setColumnValue(rowIndex, md, isChecked);
		if (isChecked) {
			shouldGraph.add(rowIndex);
		}
		else {
			shouldGraph.remove(rowIndex);
		}
	}
	
	/**
	 * Gets the set of checked (selected) metadata names
	 * @return the set of checked (selected) metadata names
	 */
	public Set<MetaDataName> getChecked() {
		// A row index beyond the current list makes metaData.get throw IndexOutOfBoundsException.
		return shouldGraph.stream().map(r -> metaData.get(r).getMetaDataName())
				.collect(Collectors.toSet());
	}
	
	/**
	 * Triggers whenever the graph data was updated.
	 * @param graphData the new graph data
	 * @param sortOrder the sort order
	 */
	public void graphDataUpdated(GraphData graphData, SortOrder sortOrder) {
		Integer idx = getIndexOfMetaData(graphData.getMetaDataName());
		if (idx != null) {
			boolean allIncluded = graphData.isAllIncluded();
			// The row is replaced rather than edited. It becomes an IncludedMetaData when not
			// every point is included, and a full data-changed event is fired because its
			// statistic cells change.
			metaData.set(idx, allIncluded ? graphData.getMetaData()
					: new IncludedMetaData(graphData));
			fireTableDataChanged();
		}
	}
	
	/**
	 * Gets the index of a specified metadata name
	 * @param metaDataName the metadata name to find
	 * @return the index of the metadata name specified
	 * or null if not found
	 */
	protected Integer getIndexOfMetaData(MetaDataName metaDataName) {
		// Returns a boxed Integer, and null when the name is absent, so callers must test for null
		// rather than -1.
		OptionalInt findAny = IntStream.range(0, metaData.size())
			.filter(i -> metaData.get(i).getMetaDataName().equals(metaDataName))
			.findAny();
		return findAny.isPresent() ? findAny.getAsInt() : null;
	}
	
	/**
     * Triggers when the metadata names change.
     * @param metaDataNames all of the metadata names in the metadata list
     * @return a map of all of the metadata names names and task metadata
     */
	public Map<? extends MetaDataName, ? extends TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> metaDataNames) {

	    metaData.clear();
	    
        // Old indexes would refer to rows of the previous name set, so they are cleared here.
        shouldGraph.clear();
        
	    int i = 0;
	    for (MetaDataName metaDataName : metaDataNames) {
	        metaData.add(new MetaData(i, metaDataName));
	    }
	    // The rows are sorted by MetaData's natural ordering before the defaults are loaded, so
	    // the checked indexes match the final row order.
	    Collections.sort(metaData);
	    Set<MetaDataName> defaultSelections = metaDataNameProperties.getDefaultSelections();
	    loadDefaultSelections(defaultSelections);
	    fireTableDataChanged();

		// The priority map is built from the names passed in, not from the sorted rows.
		return createPriorityMap(metaDataNames);
	}

	/**
	 * Creates a mapping between each metadata name and task metadata
	 * @param metaDataNames the list of metadata names
	 * @return a mapping between each metadata name and task metadata
	 */
	private Map<MetaDataName, TaskMeta> createPriorityMap(
			Collection<MetaDataName> metaDataNames) {
		// Collectors.toMap throws IllegalStateException on duplicate keys, so each name must
		// appear only once in the collection.
		return metaDataNames.stream()
				.collect(Collectors.toMap(e -> e, e -> new TaskMeta(() -> {
					// Priority is worked out inside the lambda, so it reflects the checked,
					// selected and focus state at the moment it is evaluated. Checked names rank
					// first, then selected ones, then all names when this model is focused;
					// everything else is lowest.
					if (getChecked().contains(e)) {
						return MetaDataPriority.HIGHEST;
					}
					if (getSelected().contains(e)) {
						return MetaDataPriority.HIGH;
					}
					if (isFocused()) {
						return MetaDataPriority.NORMAL;
					}
					return MetaDataPriority.LOWEST;
				}, SortOrder.DESC)));
	}

	/**
	 * Returns the list of currently selected metadata names
	 * @return the list of currently selected metadata names
	 */
	private Set<MetaDataName> getSelected() {
		// Like getChecked(), this maps row indexes to names, so every index must lie within the
		// current list.
		return isSelected.stream().map(r -> metaData.get(r).getMetaDataName())
				.collect(Collectors.toSet());
	}

	/**
	 * Returns whether or not this instance will be included
	 * in the focus.
	 * @return true if the focus includes this instance else false
	 */
	protected abstract boolean isFocused();

	/**
	 * Triggers when the filters change.
	 * @return a map mapping metadata names to task metadata
	 */
	public Map<? extends MetaDataName, ? extends TaskMeta> notifyFiltersChanged() {
		// Every row is replaced by a fresh MetaData for the same name. This drops computed,
		// included or error entries but keeps the row order, so shouldGraph is left as it is.
		List<MetaDataName> existingMetaDataNames = metaData.stream()
				.map(e -> e.getMetaDataName()).collect(Collectors.toList());
		metaData.clear();

		int i = 0;
		for (MetaDataName metaDataName : existingMetaDataNames) {
			metaData.add(new MetaData(i, metaDataName));
		}

		fireTableDataChanged();
		return createPriorityMap(existingMetaDataNames);
	}
	
	/**
	 * This triggers whenever a metadata change occurred and metadata
	 * filters have not been applied. Subclasses should override this method as needed.
	 * @param metaData the metadata information that was unfiltered
	 */
	public void unfilteredMetaDataUpdated(MetaData metaData) {
		
	}
	
	/**
     * This triggers whenever a metadata change occurred and metadata
     * filters have been applied.  Subclasses should override this method as needed. 
     * @param metaData the metadata information that was filtered.
     */
	public void filteredMetaDataUpdated(MetaData metaData) {
		
	}

	/**
	 * Sets the error information for the specified metadata name
	 * @param metaDataName the metadata name to display the errors for
	 */
	public void handleError(MetaDataName metaDataName) {
		Integer idx = getIndexOfMetaData(metaDataName);
		if (idx != null) {
			// The row becomes an ErroneousMetaData, which the statistic columns show as "Err".
			metaData.set(idx, new ErroneousMetaData(metaDataName));
			fireTableDataChanged();
		}
	}
	
	/**
	 * Unchecks all of the checkboxes in the list of metadata.
	 */
	public void uncheckAll() {
	    // Listeners hear first that nothing is checked. Each setChecked call then also removes
	    // that name from the saved defaults.
	    fireCheckGraphsChanged(Collections.emptySet());

	    for (int r=0; r<getRowCount(); ++r) {
	        setChecked(r, false);
	    }
	}
}
