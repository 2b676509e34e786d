/*
 * Keeps two windows managers of titled chart panels, one for markers and one for samples,
 * alongside a Windows menu that tracks detached windows. Each side adds a coloured titled border
 * when a panel is added, keys panels by tab label plus metadata ID, and reruns the grid rebuild
 * after any removal. Callers reach each side through its getter and can list all panels with
 * markers first. A single call closes everything and then rebuilds the grid once.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import com.evlarix.kdxplore.dartviewer.BaseWindowsManager;
import com.evlarix.kdxplore.dartviewer.DartviewMenu;
import com.evlarix.kdxplore.dartviewer.SNP_ViewerUIPanel;
import com.evlarix.kdxplore.dartviewer.ViewerPanelTab;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.SampleMetaDataName;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import net.privozo.ui.desktop.WindowsMenuManager;

public class MarkerAndSampleWindowsManager<T extends JPanel> {

	private final WindowsMenuManager windowsMenuManager;

	private final Runnable rebuildGrid;

	private final BaseWindowsManager<MetaDataName, T> markersWindowsManager;
	private final BaseWindowsManager<MetaDataName, T> samplesWindowsManager;
	
	private final DartviewMenu dartviewMenu;

	/**
	 * Secondary colours use alpha 100 of 255, so they draw roughly 40 percent opaque over whatever
	 * lies beneath.
	 */
	public static final Color MARKER_COLOR = MarkerMetaDataName.COLOR;
	public static final Color SECONDARY_MARKER_COLOR = new Color(156, 166, 183, 100);
	public static final Color SAMPLE_COLOR = SampleMetaDataName.COLOR;
	public static final Color SECONDARY_SAMPLE_COLOR = new Color(230, 182, 157, 100);
	
	public MarkerAndSampleWindowsManager(Runnable rebuildGrid, SNP_ViewerUIPanel uiPanel) {
		// The menu is built first because the windows menu manager is attached to its views menu.
		this.dartviewMenu = new DartviewMenu(this, uiPanel);
		windowsMenuManager = new WindowsMenuManager(dartviewMenu.getViewsMenu());

		this.rebuildGrid = rebuildGrid;
		markersWindowsManager = new BaseWindowsManager<MetaDataName, T>(rebuildGrid) {
			protected String getLabel(MetaDataName metaDataName) {
				return ViewerPanelTab.MARKERS.label + ": " + metaDataName.getDisplayedName();
			}

			@Override
			public void addPanel(T panel, MetaDataName metaDataName, Function<T, JFrame> function) {
				panel.setBorder(createBorder(MARKER_COLOR, getLabel(metaDataName)));

				super.addPanel(panel, metaDataName, function);
			}

			@Override
			public void removePanel(MetaDataName metaDataName) {
				super.removePanel(metaDataName);

				// Rebuilds the grid after the panel is gone, so the layout no longer holds a slot
				// for it.
				rebuildGrid.run();
			}

			@Override
			protected Object translateToKey(MetaDataName metaDataName) {
				return ViewerPanelTab.MARKERS.label + metaDataName.getID();
			}
		};
		samplesWindowsManager = new BaseWindowsManager<MetaDataName, T>(rebuildGrid) {
			protected String getLabel(MetaDataName metaDataName) {
				return ViewerPanelTab.SAMPLES.label + ": " + metaDataName.getDisplayedName();
			}

			@Override
			public void addPanel(T panel, MetaDataName metaDataName, Function<T, JFrame> function) {
				panel.setBorder(createBorder(SAMPLE_COLOR, getLabel(metaDataName)));

				super.addPanel(panel, metaDataName, function);
			}

			@Override
			public void removePanel(MetaDataName metaDataName) {
				super.removePanel(metaDataName);

				rebuildGrid.run();
			}

			@Override
			protected Object translateToKey(MetaDataName metaDataName) {
				return ViewerPanelTab.SAMPLES.label + metaDataName.getID();
			}
		};
	}

	/**
	 * The matte edge is 3 px on top and left and 1 px on bottom and right; the title sits
	 * top-right in bold 16 pt type in the same colour as the edge.
	 */
	private static Border createBorder(final Color color, String label) {
		return BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(3, 3, 1, 1, color), label, TitledBorder.RIGHT, TitledBorder.TOP,
				new Font("Helvetica Neue", Font.BOLD, 16), color);
	}

	/**
	 * Disposes the tracked windows first, then empties both managers, then rebuilds the grid a
	 * single time at the end.
	 */
	public void closeAllWindows() {
		for (Window w : windowsMenuManager.getWindows()) {
			w.dispose();
		}

		markersWindowsManager.removeAll();
		samplesWindowsManager.removeAll();

		rebuildGrid.run();
	}

	public BaseWindowsManager<MetaDataName, T> getMarkersWindowsManager() {
		return markersWindowsManager;
	}
	
	public BaseWindowsManager<MetaDataName, T> getSamplesWindowsManager() {
		return samplesWindowsManager;
	}

	/**
	 * Returns a new list with markers before samples; changing the list leaves the managers
	 * untouched.
	 */
	public List<T> getPanels() {
		List<T> list = new ArrayList<>();

		list.addAll(markersWindowsManager.getPanels());
		list.addAll(samplesWindowsManager.getPanels());

		return list;
	}

	public void addWindow(Window window, String title) {
		windowsMenuManager.addWindow(window, title);
	}
	
	public DartviewMenu getMenus() {
		return dartviewMenu;
	}

}
