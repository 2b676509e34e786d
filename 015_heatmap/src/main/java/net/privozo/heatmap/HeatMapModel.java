package net.privozo.heatmap;

import java.awt.Point;
import java.util.Map;

/**
 * Interface for a class that provides a matrix of values to a HeatMap or JHeatMap.
 * <p>The methods of this interface describe the mapping of the axes, by naming them
 * and providing labels for the groups of values in each axis.
 *  
 * @param <L> the type of content held within the heat map
 */
public interface HeatMapModel<L> {

	/**
	 * Sets the heat map to display the values in {@code map}. Calls to this
	 * method may set all the cells in the heat map to {@code null}.
	 * <p>This method does not set the axis names with those
	 * obtained from the map. These values should be set by calling
	 * {@link #setRowName(String)} and {@link #setColumnName(String)}.
	 * <p>Setting the content by point causes a
	 * {@link HeatMapModelListener#cellContentByPointChanged(Object) cellContentByPointChanged}
	 * to be sent to the listeners associated with this model.
	 * @param map the map of points to contents to use the heat map
	 * @see HeatMapModelListener#cellContentByPointChanged(Object)
	 */
	void setCellContent(Map<Point, L> map);

	/**
	 * Returns an unmodifiable map view of cell contents by cell point.
	 * @return an unmodifiable view of this heat map's contents
	 */
	Map<Point, L> getCellContentByPoint();

	/**
	 * Returns the content at {@code pt} or {@code null} if no such value exists
	 * in this model.
	 * @param pt the location of interest
	 * @return the content at {@code pt} or {@code null} if no such value exists
	 */
	L getCellContentAt(Point pt);

	/**
	 * Returns the number of columns in the heat map.
	 * @return the number of columns in the heat map
	 */
	int getColumnCount();

	/**
	 * Returns the number of rows in the heat map.
	 * @return the number of rows in the heat map
	 */
	int getRowCount();
	
	/**
	 * Returns the name of this heat map.
	 * @return the name of this heat map
	 */
	String getHeatMapTitle();
	
	/**
	 * Sets the name of the heat map.
	 * @param name the name of the heat map
	 */
	void setHeatMapTitle(String name);

	/**
	 * Sets the name of the scale for the heat map
	 * @param name the name of the scale
	 */
	void setScaleName(String name);
	
	/**
	 * Returns the name of the scale associated with this heat map.
	 * @return the name of the scale associated with this heat map
	 */
	String getScaleName();

	/**
	 * Sets the name of the secondary axis in the heat map. The names of the held
	 * values are unaffected.
	 * <p>This method should fire an
	 * {@link HeatMapModelListener#appearanceChanged(Object) appearanceChanged} event.
	 * @param name the name of this axis
	 * @see HeatMapModelListener#appearanceChanged(Object)
	 */
	void setColumnName(String name);

	/**
	 * Returns the name of the secondary axis in the heat map.
	 * @return the name of the secondary axis in the heat map.
	 */
	String getColumnName();

	/**
	 * Sets the name of the primary axis in the heat map. The names of the held
	 * values are unaffected.
	 * <p>This method should fire an
	 * {@link HeatMapModelListener#appearanceChanged(Object) appearanceChanged} event.
	 * @param name the name of this axis
	 * @see HeatMapModelListener#appearanceChanged(Object)
	 */
	void setRowName(String name);

	/**
	 * Returns the name of the primary axis in the heat map.
	 * @return the name of the primary axis in the heat map.
	 */
	String getRowName();

	/**
	 * Returns the text label for the column's axis for column {@code i}.
	 * @param i the index of the column for the desired label
	 * @return the label for the column
	 */
	String getColumnLabel(int i);

	/**
	 * Returns the text label for the row's axis for row {@code i}.
	 * @param i the index of the row for the desired label
	 * @return the label for the row
	 */
	String getRowLabel(int i);

	/**
	 * Adds a listener for data and display information to this model
	 * for changes to the contents of this model and for appearance changes. 
	 * @param listener the listener to be added
	 * @see #removeHeatMapModelListener(HeatMapModelListener)
	 */
	void addHeatMapModelListener(HeatMapModelListener listener);

	/**
	 * Removes a listener to this model.
	 * @param listener the listener to be removed
	 * @see #addHeatMapModelListener(HeatMapModelListener)
	 */
	void removeHeatMapModelListener(HeatMapModelListener listener);

}
