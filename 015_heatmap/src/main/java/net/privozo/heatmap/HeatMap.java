package net.privozo.heatmap;

import java.awt.Color;
import java.awt.Point;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Interface for a Swing component capable of displaying various information about a matrix of
 * cell values.
 * @param <L> type associated with the contents of the cells in the heat map
 */
public interface HeatMap<L> {
	
	//===== CONSTANTS =====
	
	static public final String PROPERTY_SELECTION_CHANGE = "selectionChange";

	//===== SETTERS and GETTERS =====
	
	/**
	 * Sets the renderer used for rendering the cells of the {@code HeatMap}.
	 * @param renderer the provider of cell contents
	 */
	void setRenderer(HeatMapRenderer<L> renderer);
	
	/**
	 * Returns the map of the currently defined sets of decorated points.
	 * @return the map of points to decorate
	 */
	Map<HeatMapRenderer<L>, Point[]> getDecoratedPointsMap();

	/**
	 * Sets the collection of points to decorate with {@code renderer}. If {@code points}
	 * is {@code null} or empty, then the specified {@code renderer} will be removed from
	 * the map of known renderers.
	 * <p>If the {@code renderer} is already associated with an array of points, then the
	 * array will be replaced with {@code points} and the {@code renderer} will retain
	 * its current priority index.
	 * <p>If the {@code renderer} is not already associated with an array, then
	 * {@code renderer} will be added at the bottom of the order of decorated points.
	 * @param renderer the renderer to use for displaying {@code points}
	 * @param points a non-empty array of points or {@code null}
	 */
	void setDecoratedPoints(HeatMapRenderer<L> renderer, Point[] points);
	
	/**
	 * Clears the associated array of points for {@code renderer} and removes {@code renderer}
	 * from the decorated points map. 
	 * @param renderer the provider of the renderer in question
	 */
	void removeDecoratedPoints(HeatMapRenderer<L> renderer);

	/** Returns the gap between the top of a row and the baseline of the text used to label the row. */
	int getRowLabelOffset();

	/**
	 * Sets the gap between the top of a row and the baseline of the text used to label the row.
	 * @see #setColumnRowLabelOffsets
	 */
	void setRowLabelOffset(int rowLabelOffset);

	/** Returns the gap between the end of a column and the baseline of the text used to label the column. */
	int getColumnLabelOffset();

	/** Sets the gap between the end of a column and the baseline of the text used to label the column. */
	void setColumnLabelOffset(int columnLabelOffset);
	
	/**
	 * Sets the gap between the end of a column and the baseline of the text associated with the
	 * column as well as the gap between the top of the rows and the baseline of the text associated with
	 * each row.
	 * @param columnLabelOffset the desired gap between the end of a column and the baseline of its label
	 * @param rowLabelOffset the desired gap between a row and the baseline of its label
	 */
	void setColumnRowLabelOffsets(int columnLabelOffset, int rowLabelOffset);

	/** Returns the maximum width of the colour scale. */
	int getLegendWidth();

	/**
	 * Sets the desired width of the colour scale. The colour scale may be less
	 * wide if the height of the display is too little.
	 * @param newLegendWidth the desired width of the colour scale.
	 */
	void setLegendWidth(int newLegendWidth);

	/** Returns the colour of the border around the colour scale. */
	Color getLegendBorderColor();

	/**
	 * Sets the colour to use to draw the margin surrounding the colour scale.
	 * @param legendBorderColor the colour to use for drawing the legend's border
	 */
	void setLegendBorderColor(Color legendBorderColor);

	
	/**
	 * Returns whether the heat map title should be drawn.
	 */
	public boolean getDrawTitle();
	/**
	 * Sets the flag indicating that the title should be drawn.
	 * @param b the flag on whether or not to draw the title.
	 */
	public void setDrawTitle(boolean b);

	/**
	 * Returns whether the x-axis title should be drawn.
	 */
	public boolean getDrawXAxisTitle();
	/**
	 * Sets the flag indicating that the title of the x-axis should be drawn.
	 * @param b the flag on whether or not to draw the title of the x-axis.
	 */
	public void setDrawXAxisTitle(boolean b);

	/**
	 * Returns whether the y-axis title should be drawn.
	 */
	public boolean getDrawYAxisTitle();
	/**
	 * Sets the flag indicating that the title of the y-axis should be drawn.
	 * @param b the flag on whether or not to draw the title of the y-axis.
	 */
	public void setDrawYAxisTitle(boolean b);
	
	/** Returns the flag indicating if the X axis labels should be drawn. */
	boolean getDrawXLabels();

	/**
	 * Sets the flag indicating if the X axis labels are drawn or not.
	 * @param newDrawXLabels flag indicating if the X axis labels should be drawn
	 */
	void setDrawXLabels(boolean newDrawXLabels);

	/** Returns the flag indicating if the Y axis labels should be drawn. */
	boolean getDrawYLabels();

	/**
	 * Sets the flag indicating if the Y axis labels are drawn or not.
	 * @param newDrawYLabels flag indicating if the Y axis labels should be drawn
	 */
	void setDrawYLabels(boolean newDrawYLabels);

	/** Returns the flag indicating if the colour scale is drawn. */
	boolean getDrawLegend();

	/**
	 * Sets the flag indicating if the colour scale is drawn.
	 * @param drawLegend flag indicating if the colour scale is drawn
	 */
	void setDrawLegend(boolean drawLegend);

	/** Returns the flag on whether or not the x-axis should be drawn as graphics. */
	boolean getUseGraphicsXAxis();

	/**
	 * Sets the flag on whether or not the x-axis should be drawn as graphics.
	 * @param useGraphicsXAxis flag on whether or not the x-axis should be drawn as graphics
	 */
	void setUseGraphicsXAxis(boolean useGraphicsXAxis);

	/** Returns the flag on whether or not the y-axis should be drawn as graphics. */
	boolean getUseGraphicsYAxis();

	/**
	 * Sets the flag on whether or not the y-axis should be drawn as graphics.
	 * @param useGraphicsYAxis flag on whether or not the y-axis should be drawn as graphics
	 */
	void setUseGraphicsYAxis(boolean useGraphicsYAxis);

	/**
	 * Returns the level of opacity between 0.0f (completely transparent) and 
	 * 1.0f (completely opaque) used to draw rendered cells not selected by the 
	 * mouse cursor.
	 * <p>A value less than 0.0f or greater than 1.0f is specially treated as an 
	 * indication that no cells should be rendered.
	 */
	float getUnselectedOpacity();

	/**
	 * Sets the level of opacity between 0.0f (completely transparent) and 1.0f 
	 * (completely opaque) used to draw rendered cells not selected by the mouse 
	 * cursor. If this value is changed, a repaint event will be fired to force 
	 * the display to match the new transparency state.
	 */
	void setUnselectedOpacity(float newUnSelectedOpacity);

	/**
	 * Returns the {@code HeatMapModel} associated with the heat map
	 * @return the {@code HeatMapModel} associated with the heat map
	 */
	HeatMapModel<L> getModel();

	/**
	 * Sets the provider of information about the heat map components.
	 * 
	 * @param model the content provider
	 */
	void setModel(HeatMapModel<L> model);

	/**
	 * Returns the {@code ValueModel} associated with this heat map
	 * @return the {@code ValueModel} associated with this heat map
	 */
	ValueModel<L, ? extends Number> getValueModel();

	/**
	 * Sets the provider of information about values associated with the contents of 
	 * this heat map. 
	 * @param model the value provider
	 */
	void setValueModel(ValueModel<L, ? extends Number> model);

	/**
	 * Returns the {@code Color} associated with {@code content}. 
	 * @param content the value of interest
	 * @return the color associated with {@code content}
	 */
	Color getColorForContent(L content);

	/**
	 * Returns an unmodifiable map of points whose color has been rendered and their colors.
	 * This map is fairly useless if the size of the heat map changes, the scale is
	 * altered in any way (which would affect the range used to calculate colors), 
	 * or if anything else appears to have changed.
	 * @return an unmodifiable map of points and their colors
	 */
	Map<Point, Color> getColorByPosition();

	/**
	 * Sets the gradient used to provide the colour scale for displaying
	 * values in this {@code HeatMap}. Setting the gradient does not change the
	 * number of steps in the scale.
	 * @param gradient the gradient to use when rendering this heat map
	 */
	void setGradient(Gradient gradient);

	/**
	 * Returns the gradient used to provide the colours for this heat map.
	 * @return the gradient used to provide the colours for this heat map
	 */
	Gradient getGradient();

	/**
	 * Returns an unmodifiable set of the points that are currently "selected" by a range 
	 * selection.
	 * 
	 * @return the points currently "selected" by a range selection.
	 */
	Set<Point> getSelectedPoints();

	/**
	 * Sets the points that have been selected for this heat map to {@code points}.
	 * {@code points} may be {@code null} or an empty collection, both of which indicate
	 * that no points are currently selected.
	 * 
	 * @param points the newly selected points.
	 */
	void setSelectedPoints(Collection<Point> points);

	/**
	 * Sets the points that have been selected for this heat map to {@code points}.
	 * {@code points} may be {@code null} or an empty collection, both of which indicate
	 * that no points are currently selected.
	 * 
	 * @param points the newly selected points.
	 */
	void setSelectedPoints(Point... points);

	/**
	 * Returns the function that creates the tool tip for this {@code HeatMap} based on
	 * the specified location and information. The function should return {@code null}
	 * (in which case no tooltip will be displayed) if there is a cursor location
	 * outside of the heat map.
	 * @return the tool tip factory for this {@code HeatMap}
	 */
	Function<HeatMapLocationValue, String> getToolTipFactory();

	/**
	 * Sets an alternative tool tip maker for the {@code HeatMap}.
	 * @param toolTipFactory a function to handle creating a tooltip for a heat map
	 */
	void setToolTipFactory(Function<HeatMapLocationValue, String> toolTipFactory);

}
