package net.privozo.heatmap;

import java.awt.Point;
import java.util.EventListener;
import java.util.Set;

/**
 * Interface for listening for changes to the selection of points on a HeatMap.
 * Selection is typically done as a range and the selections provided by this
 * listener are indications of selected points (which may be empty) for each
 * selection operation.
 */
public interface HeatMapPaneSelectionListener extends EventListener {

	/**
	 * Called when a selection operation has been made.
	 * @param source the source of this event
	 * @param location the cursor location of a selection action
	 * @param selectedPoints an array of points that are part of the current selection
	 * @param added points added to the selection set
	 * @param removed points removed from the selection set
	 */
	void cellsSelected(Object source, HeatMapCursorLocation location, Point[] selectedPoints, Set<Point> added, Set<Point> removed);

}
