package com.evlarix.kdxplore.dartviewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * Keeps the dividers of two split panes at the same location: moving one moves the other.
 */
public class SplitPaneSynchronizer implements PropertyChangeListener {

	private final JSplitPane first;
	private final JSplitPane second;

	public SplitPaneSynchronizer(JSplitPane first, JSplitPane second) {
		this.first = first;
		this.second = second;
		first.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		second.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Any event not from first is taken to come from second.
		JSplitPane other = e.getSource() == first ? second : first;
		int location = ((JSplitPane) e.getSource()).getDividerLocation();
		// The other pane's change comes back here with the same location, which ends it.
		if (other.getDividerLocation() != location) {
			// The int form sets pixels, so two panes of different sizes share the same pixel
			// offset, not the same proportion.
			other.setDividerLocation(location);
		}
	}
}
