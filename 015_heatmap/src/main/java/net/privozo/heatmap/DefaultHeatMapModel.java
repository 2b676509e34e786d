package net.privozo.heatmap;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import javax.swing.event.EventListenerList;

/**
 * <p>Default implementation of a {@code HeatMapModel}.
 */
public class DefaultHeatMapModel<L> implements HeatMapModel<L> {

	//===== INSTANCE FIELDS =====
	
	private final EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Keys rely on Point's value-based equals and hashCode, so a Point mutated after insertion can
	 * no longer be found; callers should not change points they have put in.
	 */
	protected final Map<Point, L> cellContentByPoint = new HashMap<>();
	/**
	 * The size is fixed at construction and nothing in this class changes it; cell points outside
	 * it are still stored.
	 */
	private Dimension size;
	
	private String scaleName;
	private String rowName;
	private String columnName;
	private String heatMapTitle;
	
	private IntFunction<String> columnLabelProvider;
	private IntFunction<String> rowLabelProvider;
	
	//===== CONSTRUCTORS =====

	/**
	 * Creates a {@code DefaultHeatMapModel} based on {@code size}
	 * @param size the dimensions of the heat map model
	 */
	public DefaultHeatMapModel(Dimension size) {
		// These default names feed the default row and column labels, so a new model labels column
		// 3 as "Column 3".
		this(size, "Heat Map", "Scale", "Row", "Column");
	}

	/**
	 * Creates a {@code DefaultHeatMapModel} based on {@code size}
	 * @param size the dimensions of the heat map model
	 * @param heatMapTitle the title of the heat map
	 * @param scaleName the name of the scale
	 * @param rowName the name of the rows
	 * @param columnName the name of the columns
	 */
	public DefaultHeatMapModel(Dimension size, String heatMapTitle, String scaleName, String rowName, String columnName) {
		super();
		this.size = size;
		
		this.heatMapTitle = heatMapTitle;
		this.scaleName = scaleName;
		this.rowName = rowName;
		this.columnName = columnName;
	}
	
	//===== INSTANCE METHODS =====
	
	/**
	 * Set the content of this model with that of {@code map}, which may be
	 * null or empty, in which case its existing content is cleared.
	 * <p>This method fires a {@code cellContentByPointChanged} event.
	 * @param map a map of points with their associated contents
	 * @see HeatMapModelListener#cellContentByPointChanged(Object)
	 */
	@Override
	public void setCellContent(Map<Point, L> map) {
		// Clearing before copying makes this a full replacement: cells absent from the new map
		// lose their old content rather than being kept.
		this.cellContentByPoint.clear();
		if (map != null && !map.isEmpty()) {
			this.cellContentByPoint.putAll(map);
		}

		// The event fires even when the content was already empty and stays empty, so listeners
		// may be told of a change that changed nothing.
		fireCellContentByPointChanged();
	}
	
	/**
	 * Returns the contents of this model.
	 * @return an unmodifiable map containing its content
	 * @see HeatMapModel#getCellContentByPoint()
	 */
	@Override
	public Map<Point, L> getCellContentByPoint() {
		// This is a live read-only view, so later calls to setCellContent show through it; callers
		// wanting a snapshot must copy it.
		return Collections.unmodifiableMap(this.cellContentByPoint);
	}

	/**
	 * Returns the content at the specified location.
	 * @param pt the location of the desired content
	 * @return the content at {@code pt} or {@code null}
	 * @see HeatMapModel#getCellContentAt(Point)
	 */
	@Override
	public L getCellContentAt(Point pt) {
		// A null point returns null directly instead of being used as a map key.
		return pt == null ? null : cellContentByPoint.get(pt);
	}
	
	/**
	 * Returns the number of columns in the secondary axis.
	 * @return the number of columns in the secondary axis
	 * @see HeatMapModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return size.width;
	}

	/**
	 * Returns the number of rows in the primary axis.
	 * @return the number of rows in the primary axis
	 * @see HeatMapModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return size.height;
	}
	
	/**
	 * Returns the name of this heat map.
	 * @return the name of this heat map
	 * @see HeatMapModel#getHeatMapTitle()
	 */
	@Override
	public String getHeatMapTitle() {
		return heatMapTitle;
	}
	
	/**
	 * Sets the name of the heat map.
	 * @param name the name of the heat map
	 */
	@Override
	public void setHeatMapTitle(String name) {
		// Unlike the axis name setters, this fires no event, so listeners are not told of a title
		// change.
		this.heatMapTitle = name;
	}
	
	/**
	 * Sets the name of the scale of this heat maps
	 * @param name the name of the scale
	 */
	@Override
	public void setScaleName(String name) {
		// No event is fired here either, so a view will show a new scale name only after it
		// repaints for some other reason.
		this.scaleName = name;
	}
	
	/**
	 * Returns the name of the scale associated with this heat map.
	 * @return the name of the scale associated with this heat map
	 * @see HeatMapModel#getScaleName()
	 */
	@Override
	public String getScaleName() {
		return this.scaleName;
	}
	
	/**
	 * Sets the name of the secondary axis in the heat map. The names of the held
	 * values are unaffected.
	 * <p>This method fires an
	 * {@link HeatMapModelListener#appearanceChanged(Object) appearanceChanged} event.
	 * @param name the name of this axis
	 * @see HeatMapModelListener#appearanceChanged(Object)
	 */
	@Override
	public void setColumnName(String name) {
		this.columnName = name;
		fireAppearanceChanged();
	}
	
	/**
	 * Returns the name of the secondary axis in the heat map.
	 * @return the name of the secondary axis in the heat map.
	 * @see HeatMapModel#getColumnName()
	 */
	@Override
	public String getColumnName() {
		return this.columnName;
	}
	
	
	/**
	 * Sets the name of the primary axis in the heat map. The names of the held
	 * values are unaffected.
	 * <p>This method fires an
	 * {@link HeatMapModelListener#appearanceChanged(Object) appearanceChanged} event.
	 * @param name the name of this axis
	 * @see HeatMapModelListener#appearanceChanged(Object)
	 */
	@Override
	public void setRowName(String name) {
		this.rowName = name;
		fireAppearanceChanged();
	}

	/**
	 * Returns the name of the primary axis in the heat map.
	 * @return the name of the primary axis in the heat map.
	 * @see HeatMapModel#getRowName()
	 */
	@Override
	public String getRowName() {
		return this.rowName;
	}

	/**
	 * Sets the label provider for the column labels. This method may be passed 
	 * {@code null} to provide default labels with the format
	 * {@code <columnName> + <space> + <column>}. 
	 * <p>This method fires an
	 * {@link HeatMapModelListener#appearanceChanged(Object) appearanceChanged} event.
	 * @param columnLabelProvider the provider for column labels or {@code null}
	 * @see HeatMapModelListener#appearanceChanged(Object)
	 */
	public void setColumnLabelProvider(IntFunction<String> columnLabelProvider) {
		this.columnLabelProvider = columnLabelProvider;
		fireAppearanceChanged();
	}

	/**
	 * Sets the label provider for the row labels. This method may be passed 
	 * {@code null} to provide default labels with the format
	 * {@code <rowName> + <space> + <row>}. 
	 * <p>This method fires an
	 * {@link HeatMapModelListener#appearanceChanged(Object) appearanceChanged} event.
	 * @param rowLabelProvider the provider for row labels or {@code null}
	 * @see HeatMapModelListener#appearanceChanged(Object)
	 */
	public void setRowLabelProvider(IntFunction<String> rowLabelProvider) {
		this.rowLabelProvider = rowLabelProvider;
		fireAppearanceChanged();
	}
	
	/**
	 * Returns the label for the numbered column.
	 * @return the label for the numbered column
	 * @see HeatMapModel#getColumnLabel(int)
	 */
	@Override
	public String getColumnLabel(int i) {
		// With no provider and column name "Column", column 3 gives "Column 3"; the name is read
		// on each call, so renaming changes every default label.
		return columnLabelProvider == null 
				? String.format("%s %d", getColumnName(), i)
				: columnLabelProvider.apply(i);
	}
	
	/**
	 * Returns the label for the numbered row.
	 * @return the label for the numbered row
	 * @see HeatMapModel#getRowLabel(int)
	 */
	@Override
	public String getRowLabel(int i) {
		return rowLabelProvider == null 
				? String.format("%s %d", getRowName(), i)
				: rowLabelProvider.apply(i);
	}
	
	/**
	 * Adds a listener for data and display information to this model
	 * for changes to the contents of this model and for appearance changes. 
	 * @param listener the listener to be added
	 * @see #removeHeatMapModelListener(HeatMapModelListener)
	 */
	@Override
	public void addHeatMapModelListener(HeatMapModelListener listener) {
		listenerList.add(HeatMapModelListener.class, listener);
	}

	/**
	 * Removes a listener to this model.
	 * @param listener the listener to be removed
	 * @see #addHeatMapModelListener(HeatMapModelListener)
	 */
	@Override
	public void removeHeatMapModelListener(HeatMapModelListener listener) {
		listenerList.remove(HeatMapModelListener.class, listener);
	}

	/**
	 * Fires a {@link HeatMapModelListener#cellContentByPointChanged(Object) cellContentByPointChanged}
	 * to the listeners associated with this model.
	 */
	protected void fireCellContentByPointChanged() {
		// getListeners returns an array, so a listener that adds or removes listeners while
		// handling the event does not disturb this loop.
		for (HeatMapModelListener listener : listenerList.getListeners(HeatMapModelListener.class)) {
			listener.cellContentByPointChanged(this);
		}
	}
	
	/**
	 * Fires a {@link HeatMapModelListener#appearanceChanged(Object) appearanceChanged}
	 * to the listeners associated with this model.
	 */
	protected void fireAppearanceChanged() {
		for (HeatMapModelListener listener : listenerList.getListeners(HeatMapModelListener.class)) {
			listener.appearanceChanged(this);
		}
	}
}
