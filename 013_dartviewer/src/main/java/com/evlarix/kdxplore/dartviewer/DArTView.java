/*
 * Main window and entry point of the viewer. main picks an optional marker file from the
 * arguments, initialises properties, and then builds the frame on the Swing event thread, installs
 * a global exception handler and opens the file once the window appears. The frame puts
 * SNP_ViewerUIPanel on the left of a split pane and a square grid of chart panels on the right;
 * the panel triggers rebuildGrid through a callback and updates the title through
 * onMarkerFileChanged. On macOS the menus and the About, Quit and Preferences handlers go to
 * MacApplication; otherwise the menu bar is set on the frame.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.Shared;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChartPanel;
import com.evlarix.util.DefaultUncaughtExceptionHandler;
import com.evlarix.util.MsgBox;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.privozo.ui.DefaultBackgroundRunner;
import net.privozo.ui.desktop.MacApplication;
import net.privozo.ui.desktop.MacApplicationException;
import net.privozo.util.Util;

public class DArTView extends JFrame {

    private static final long serialVersionUID = 1L;


    public static String getTitleAndVersion() {
        return "DartView (v-0.1.4.alpha)";
    }

    public static String getAppTitle() {
        return "DartView";
    }

    public static void main(String[] args) {
        // Names the application in the macOS application menu; it is set at the very start of
        // main, before any window is created.
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "DartView");

        // The first non-option argument (before any "--") names a marker file
        // to open once the window is shown; "~/" is resolved against the user's home.
        File home = new File( System.getProperty("user.home") );
        File snps = null;
        // For example, "-x ~/a.csv b.csv" opens home/a.csv and ignores b.csv; arguments after "--"
        // are ignored.
        for (String arg : args) {
            if (arg.startsWith("-")) {
                if ("--".equals(arg)) {
                    break;
                }
            }
            else if (null == snps) {
                if (arg.startsWith("~/")) {
                    snps =  new File( home, arg.substring(2));
                }
                else {
                    snps = new File(arg);
                }
            }
        }
        
        // Runs on the main thread before the UI is queued, using the application folder of the
        // singleton.
        SnpViewerProperties.initialise(SnpViewerApplication.getInstance().getApplicationFolder());
        final File snpsFile = snps;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final DArTView svf = new DArTView();
                // This one-shot listener brings the new frame to the front the first time it opens
                // and then removes itself.
                svf.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                        e.getWindow().removeWindowListener(this);
                        e.getWindow().toFront();
                    }
                });
                DefaultUncaughtExceptionHandler eh = new DefaultUncaughtExceptionHandler(svf, 
                        "DartView Error", 
                        "it-support@mail.example", 
                        "0.1.4.alpha");

                // One handler, parented on the frame, reports uncaught exceptions from every
                // thread and also serves as MsgBox's default problem reporter.
                Thread.setDefaultUncaughtExceptionHandler(eh);
                MsgBox.DEFAULT_PROBLEM_REPORTER = eh;
                if (snpsFile != null) {
                    // Opening is deferred to windowOpened so the file loads into a visible window,
                    // and the listener removes itself so the file opens only once.
                    svf.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowOpened(WindowEvent e) {
                            svf.removeWindowListener(this);
                            svf.uiPanel.doOpenMarkerFile(snpsFile);
                        }
                    });
                }
                svf.setVisible(true);
            }
        });
    }



    /**
     * Shared with the UI panel; its blocking pane becomes this frame's glass pane.
     */
    private final DefaultBackgroundRunner backgroundRunner = new DefaultBackgroundRunner();


    private final SNP_ViewerUIPanel uiPanel;

    private final JSplitPane gridPanel;
    /**
     * Given to the UI panel: a null marker file resets the title to the app name, and otherwise
     * the title is "DartView: " plus the file's basename.
     */
    private Consumer<MarkerData> onMarkerFileChanged = new Consumer<MarkerData>() {
        @Override
        public void accept(MarkerData markerFile) {
            if (markerFile == null) {
                setTitle("DartView");
            }
            else {
                setTitle("DartView: " + markerFile.getBasename());
            }
        }
    };

    
    /**
     * The recent-files list is kept by the application singleton, so this manager only delegates
     * to it.
     */
    private final RecentFilesManager recentFilesManager = new RecentFilesManager() {
        
        @Override
        public List<String> addOpenedFile(File file) {
            return SnpViewerApplication.getInstance().addOpenedFile(file);
        }
        
        @Override
        public List<String> getOpenedFiles() {
            return SnpViewerApplication.getInstance().getOpenedFiles();
        }
    };
    public DArTView() {
        super(getTitleAndVersion());

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        
        // The panel receives rebuildGrid as a callback to call whenever its set of chart panels
        // changes.
        uiPanel = new SNP_ViewerUIPanel(this, "DartView", backgroundRunner, ()->rebuildGrid(), recentFilesManager, onMarkerFileChanged);
        uiPanel.setMainFrame(this);
        
        Image iconImage = uiPanel.getIconImage();
        if (iconImage != null) {
            this.setIconImage(iconImage);
        }

        DartviewMenu dartviewMenu = uiPanel.getDartviewMenu();

        MacApplication macapp = null;
        
        if (Util.isMacOS()) {
            try {
                // The screen menu bar property is set before MacApplication is created; if
                // creation fails, macapp is reset to null so the frame's own menu bar is used
                // below.
                System.setProperty("apple.laf.useScreenMenuBar","true");
                macapp = new MacApplication(null);
                
                macapp.setAboutHandler(dartviewMenu.getAboutAction());
                macapp.setQuitHandler(dartviewMenu.getExitAction());

                if (iconImage != null) {
                    macapp.setDockIconImage(iconImage);
                }
                macapp.setPreferencesHandler(uiPanel.getSettingsAction());
                macapp.setAboutHandler(dartviewMenu.getAboutAction());
                macapp.setQuitHandler(dartviewMenu.getExitAction());
            }
            catch(MacApplicationException e) {
                macapp = null;
                Shared.Log.w("SnpViewerFrame", "isMacOS", e);
            }
        }

        if (macapp == null)  {
            setJMenuBar(dartviewMenu.getMenuBar());
        }
        else {
            macapp.setDefaultMenuBar(dartviewMenu.getMenuBar());
        }

        gridPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        gridPanel.setLeftComponent(uiPanel);
        gridPanel.setRightComponent(new JLabel("Display graphs by selecting on left", SwingUtilities.CENTER));

        gridPanel.setResizeWeight(0.0);

        // This listener shuts down the UI panel and shows a waiting message; JFrame runs window
        // listeners before it applies EXIT_ON_CLOSE.
        addWindowListener(new WindowAdapter() {
            /**
             * Invoked when a window is in the process of being closed.
             * The close operation can be overridden at this point.
             */
            @Override
            public void windowClosing(WindowEvent e) {
                uiPanel.shutdown();
                backgroundRunner.setProgressString("Waiting for background processes to finish...");
                backgroundRunner.setProgressRange(0, 1);
            }
        });

        setGlassPane(backgroundRunner.getBlockingPane());

        setContentPane(gridPanel);

        // pack first to compute preferred sizes, then maximise the window.
        pack();

        setExtendedState(MAXIMIZED_BOTH);
    }
    /**
     * Lays the charts out in a square grid whose side is ceil(sqrt(n)) with a minimum of 1; 5
     * charts give a 3x3 grid, and 0 charts give an empty 1x1 grid that still replaces the
     * placeholder label.
     */
    private void rebuildGrid() {

        Collection<DataChartPanel> allGraphs = uiPanel.getPanels();

        int sideLength = Math.max(
                (int)Math.ceil(Math.sqrt(allGraphs.size())),
                1);

        JPanel grid = new JPanel(new GridLayout(sideLength,sideLength));
        for (Component graph : allGraphs) {
            grid.add(graph);
        }
        gridPanel.setRightComponent(grid);
    }
}
