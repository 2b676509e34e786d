/*
 * Builds the menu bar with File, Views and Import menus from actions supplied by the UI panel,
 * plus About and Exit actions that DArTView also hands to the macOS handlers. The Views menu
 * starts with a Close Graphs item whose action is enabled by a change listener only when the menu
 * holds other items besides that item and separators.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.windowmanager.MarkerAndSampleWindowsManager;
import com.evlarix.util.MsgBox;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DartviewMenu {
    
    private final JMenu viewsMenu = new JMenu("Views");
    
    private final AbstractAction closeAllGraphs;
    private final  JMenuItem closeAllGraphsMenuItem;

    private final SNP_ViewerUIPanel uiPanel;
    private final JMenuBar menuBar = new JMenuBar();
    /**
     * Menus in menu-bar order, for callers that need them without the bar itself.
     */
    private final List<JMenu> appMenus = new ArrayList<>();

    public DartviewMenu(final MarkerAndSampleWindowsManager markerAndSampleWindowsManager, SNP_ViewerUIPanel uiPanel) {
        
        this.uiPanel = uiPanel;
        
        closeAllGraphs = new AbstractAction("Close Graphs") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                markerAndSampleWindowsManager.closeAllWindows();
            }
        };
        closeAllGraphsMenuItem = new JMenuItem(closeAllGraphs);
        viewsMenu.add(closeAllGraphsMenuItem);
        viewsMenu.addSeparator();
        // Counts the items other than the close item, skipping the null entries that separators
        // return; for example, a single added window item enables the action.
        viewsMenu.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int count = 0;
                int itemIndex = viewsMenu.getItemCount();
                while (--itemIndex >= 0) {
                    JMenuItem item = viewsMenu.getItem(itemIndex);
                    // separators are returned as null
                    if (item != null && item != closeAllGraphsMenuItem) {
                        ++count;
                    }
                }
                closeAllGraphs.setEnabled(count > 0);
            }
        });
        // Starts disabled because only the close item and its separator exist at first.
        closeAllGraphs.setEnabled(false);

        JMenu fileMenu = new JMenu("File");
        fileMenu.add(uiPanel.getOpenFileAction());
        fileMenu.add(uiPanel.getOpenBrapiApiAction());
        fileMenu.add(uiPanel.getRecentFilesMenu());
        appMenus.add(fileMenu);
        menuBar.add(fileMenu);

        appMenus.add(viewsMenu);
        menuBar.add(viewsMenu);

        JMenu importMenu = new JMenu("Import");
        importMenu.add(uiPanel.getImportAdditionMarkerMetaDataAction());
        importMenu.add(uiPanel.getImportAdditionSampleMetaDataAction());
        appMenus.add(importMenu);
        menuBar.add(importMenu);
    }
    
    private Action aboutAction = new AbstractAction("About") {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(ActionEvent e) {
            MsgBox.info(uiPanel, "About", "DartView (v-0.1.4.alpha)");
        }
    };
    private Action exitAction = new AbstractAction("Exit") {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(ActionEvent e) {
            // Ends the JVM directly, so window-closing listeners such as the one in DArTView do
            // not run.
            System.exit(0);
        }
    };

    public Action getAboutAction() {
        return aboutAction;
    }
    public Action getExitAction() {
        return exitAction;
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }
    
    public List<JMenu> getMenus() {
        return appMenus ;
    }
    public JMenu getViewsMenu() {
        return viewsMenu;
    }
    public void setMarkerFile(MarkerData markerData) {
        // Enables the menu item itself, not the shared action, and only while a marker file is
        // loaded.
        boolean nonNullMf = markerData != null;
        closeAllGraphsMenuItem.setEnabled(nonNullMf);
    }
    
}
