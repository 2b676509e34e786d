package com.evlarix.kdxplore.dartviewer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Keeps the panels laid out in the grid that rebuildGrid refreshes, by key and in the order they
 * were added. Subclasses choose the identity a key is kept under by overriding translateToKey.
 */
public class BaseWindowsManager<K, T extends JPanel> {

	private final Runnable rebuildGrid;
	/**
	 * LinkedHashMap keeps the order of first insertion. Putting a panel under an existing key
	 * replaces it in its old position, so getPanels follows the first add.
	 */
	private final Map<Object, T> panelByKey = new LinkedHashMap<>();

	public BaseWindowsManager(Runnable rebuildGrid) {
		this.rebuildGrid = rebuildGrid;
	}

	/**
	 * The identity under which the panel for key is kept; the key itself by default.
	 */
	protected Object translateToKey(K key) {
		return key;
	}

	/**
	 * Replaces any panel already kept for key and rebuilds the grid. The frame creator is what
	 * would give the panel a window of its own; every panel here goes into the grid, so it is not
	 * called.
	 */
	public void addPanel(T panel, K key, Function<T, JFrame> frameCreator) {
		panelByKey.put(translateToKey(key), panel);
		rebuildGrid.run();
	}

	/**
	 * @return the panel kept for key, or null
	 */
	public T getPanel(K key) {
		return panelByKey.get(translateToKey(key));
	}

	/**
	 * The caller rebuilds the grid.
	 */
	public void removePanel(K key) {
		// Removing a key that has no panel does nothing.
		panelByKey.remove(translateToKey(key));
	}

	/**
	 * The caller rebuilds the grid.
	 */
	public void removeAll() {
		panelByKey.clear();
	}

	/**
	 * @return a copy of the panels, in the order they were added
	 */
	public List<T> getPanels() {
		return new ArrayList<>(panelByKey.values());
	}
}
