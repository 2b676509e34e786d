package net.privozo.heatmap;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Interface for painting the rendered value associated with a cell of a
 * heat map.
 * @param <L> the type of the cell contents associated with the heat map
 */
public interface HeatMapRenderer<L> {

	/**
	 * <p>Paints the rendered value for a cell of the heat map
	 * using the provided graphics instance.
	 * <p>The implementation of this method may not alter anything about the
	 * state of {@code g} for the benefit of future calls to other objects.
	 * This method may maintain state to prevent the need to clone {@code g}.
	 * 
	 * @param component the heat map being painted
	 * @param g graphics context for use in rendering the cell
	 * @param columnIndex the column of the cell
	 * @param rowIndex the row of the cell
	 * @param opaque whether the cell is drawn opaque
	 * @param point the point of the cell
	 * @param cellContent the content of the cell
	 */
	void draw(HeatMap<L> component, Graphics2D g, int columnIndex, int rowIndex, boolean opaque, Point point,
			L cellContent);

}
