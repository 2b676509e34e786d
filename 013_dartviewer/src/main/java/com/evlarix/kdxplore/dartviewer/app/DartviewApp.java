/*
 * Embeds the viewer in a host program as a KdxApp. The constructor points SnpViewerProperties at
 * the host's application folder. It then builds the UI panel, with recent files kept through those
 * properties and rebuildGrid as the panel's refresh callback, and places the panel on the left of
 * a split. The right side starts as a hint label and is replaced by a grid of the panel's charts
 * on every rebuild. Menus and shutdown are delegated to the UI panel.
 */
package com.evlarix.kdxplore.dartviewer.app;

import com.evlarix.kdxplore.dartviewer.RecentFilesManager;
import com.evlarix.kdxplore.dartviewer.SNP_ViewerUIPanel;
import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChartPanel;
import com.evlarix.kdxplore.services.KdxApp;
import com.evlarix.kdxplore.services.KdxPluginInfo;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.privozo.ui.DefaultBackgroundRunner;

/**
 * The viewer as an app inside a host program: the UI panel on the left of a split and the chart
 * grid on the right, as in DArTView, with the host's application folder in place of
 * SnpViewerApplication's.
 */
public class DartviewApp implements KdxApp {

    private final DefaultBackgroundRunner backgroundRunner = new DefaultBackgroundRunner();

    private final SNP_ViewerUIPanel uiPanel;

    private final JSplitPane gridPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

    public DartviewApp(KdxPluginInfo pluginInfo) {
        // This must come before anything below reads SnpViewerProperties.getInstance(), including
        // the recent-files manager the panel is given.
        SnpViewerProperties.initialise(pluginInfo.getApplicationFolder());

        // Both methods go straight to SnpViewerProperties, passing null as the second argument.
        RecentFilesManager recentFilesManager = new RecentFilesManager() {
            @Override
            public List<String> addOpenedFile(File file) {
                return SnpViewerProperties.getInstance().addOpenedFile(file, null);
            }

            @Override
            public List<String> getOpenedFiles() {
                return SnpViewerProperties.getInstance().getOpenedFiles(null);
            }
        };
        // Marker file changes need no action here.
        Consumer<MarkerData> onMarkerFileChanged = markerData -> { };

        uiPanel = new SNP_ViewerUIPanel(null, "DartView", backgroundRunner, () -> rebuildGrid(),
                recentFilesManager, onMarkerFileChanged);

        gridPanel.setLeftComponent(uiPanel);
        gridPanel.setRightComponent(new JLabel("Display graphs by selecting on left", SwingUtilities.CENTER));
        // A weight of 0 gives all extra width to the chart side when the split is resized.
        gridPanel.setResizeWeight(0.0);

        // The host's frame becomes the panel's main frame once the app is shown in it.
        gridPanel.addHierarchyListener(e -> {
            // PARENT_CHANGED fires on both adding and removing. After removal no JFrame ancestor
            // is found, so the main frame is set to null.
            if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
                uiPanel.setMainFrame((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, gridPanel));
            }
        });
    }

    @Override
    public Component getUIComponent() {
        return gridPanel;
    }

    @Override
    public List<JMenu> getJMenus() {
        return uiPanel.getDartviewMenu().getMenus();
    }

    @Override
    public void shutdown() {
        uiPanel.shutdown();
    }

    /**
     * The grid side is ceil(sqrt(n)), at least 1. With rows set, GridLayout derives the column
     * count from the number of charts. Example: 5 charts give side 3, so 3 rows and ceil(5/3) = 2
     * columns. With 0 charts an empty 1x1 panel replaces whatever was shown.
     */
    private void rebuildGrid() {
        Collection<DataChartPanel> allGraphs = uiPanel.getPanels();
        int sideLength = Math.max((int) Math.ceil(Math.sqrt(allGraphs.size())), 1);
        JPanel grid = new JPanel(new GridLayout(sideLength, sideLength));
        for (Component graph : allGraphs) {
            grid.add(graph);
        }
        // The previous right component, the hint label or an older grid, is replaced.
        gridPanel.setRightComponent(grid);
    }
}
