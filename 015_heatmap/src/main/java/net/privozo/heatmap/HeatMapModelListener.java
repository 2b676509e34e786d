package net.privozo.heatmap;

import java.util.EventListener;

/**
 * Listener to changes in the underlying model containing a heat map's
 * information. These listeners may be any combination of listeners to
 * changes to the data associated with a heat map or display details
 * regarding the appearance of the heat map.
 */
public interface HeatMapModelListener extends EventListener {

	/**
	 * Called when notifications are received that something in
	 * the contents of the model containing a heat map has changed.
	 * @param model the model sending the notification
	 */
	void cellContentByPointChanged(Object model);

	/**
	 * Called when any appearance information managed by the model has changed.
	 * @param model the model sending the notification
	 */
	void appearanceChanged(Object model);

}
