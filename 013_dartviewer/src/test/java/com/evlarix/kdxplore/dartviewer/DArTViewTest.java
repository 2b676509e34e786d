/*
 * Starts the whole viewer through DArTView.main before each test and waits for its frame to show.
 * It opens marker files by clicking File > Open... and filling in the chooser, then checks the
 * title, the loaded counts, the error dialog or the recent files list. waitFor polls conditions on
 * the event thread, so UI state is read only there. Every window is disposed after each test.
 */
package com.evlarix.kdxplore.dartviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evlarix.kdxplore.dartviewer.viewer.ViewerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the viewer as main does and opens files through its File menu. Needs a display (run
 * under Xvfb).
 */
public class DArTViewTest {

    /**
     * Paths are relative to this class's package, as resource() resolves them with
     * getClass().getResource.
     */
    private static final String TWO_LETTER = "markerfile/hapmap_twoletter.txt";
    private static final String CODOM = "markerfile/hapmap_codom.txt";
    private static final String UNSUPPORTED = "markerfile/not_a_marker_file.txt";

    private DArTView frame;

    @BeforeClass
    public static void useTemporaryHome() throws Exception {
        // Skips the tests, rather than failing them, when there is no display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The settings (and recent files) go to the user's home; keep them out of the real one.
        if (SnpViewerProperties.getInstance() == null) {
            // Set only before the settings singleton exists; once another test in the same JVM has
            // made it, user.home is left as it is.
            System.setProperty("user.home", Files.createTempDirectory("dartview").toString());
        }
    }

    @Before
    public void startViewer() throws Exception {
        // main does not hand back the frame, so the showing DArTView is looked up among all
        // frames.
        DArTView.main(new String[0]);
        frame = waitFor("the main window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof DArTView && f.isShowing()) {
                    return (DArTView) f;
                }
            }
            return null;
        });
    }

    @After
    public void closeViewer() throws Exception {
        // Disposes every window, dialogs included, on the event thread, so the next test's window
        // searches find none of this test's leftovers.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private File resource(String name) throws Exception {
        // Throws if the resource is missing, since getResource then returns null.
        return new File(getClass().getResource(name).toURI());
    }

    /**
     * Polls every 100 ms for up to 30 s and returns the first result that is neither null nor
     * Boolean.FALSE. A condition may therefore return the component it found, or a Boolean to wait
     * on. Each check runs on the event thread through invokeAndWait, and a timeout ends in an
     * AssertionError naming what was awaited.
     */
    static <T> T waitFor(String what, Supplier<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            AtomicReference<T> result = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> result.set(condition.get()));
            if (result.get() != null && ! Boolean.FALSE.equals(result.get())) {
                return result.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Depth-first in component order, each parent before its children, so a caller's get(0) is the
     * first match in that order.
     */
    static <T extends Component> List<T> findAll(Container container, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
            if (c instanceof Container) {
                result.addAll(findAll((Container) c, type));
            }
        }
        return result;
    }

    private JMenuItem fileMenuItem(String text) {
        // Takes menu 0 as the File menu; null items, which getItem returns for separators, are
        // skipped.
        JMenu fileMenu = frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < fileMenu.getItemCount(); ++i) {
            JMenuItem item = fileMenu.getItem(i);
            if (item != null && text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no File menu item " + text);
    }

    /**
     * File > Open..., choosing the file in the chooser that opens.
     */
    private void openThroughMenu(File file) throws Exception {
        // invokeLater, so the test thread is not held while the click's modal chooser is open and
        // can go on to find it.
        SwingUtilities.invokeLater(() -> fileMenuItem("Open...").doClick());
        JFileChooser chooser = waitFor("the file chooser", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<JFileChooser> choosers = findAll((JDialog) w, JFileChooser.class);
                    if (! choosers.isEmpty()) {
                        return choosers.get(0);
                    }
                }
            }
            return null;
        });
        // Selecting and approving on the event thread acts as choosing the file and pressing Open.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private void waitUntilLoaded(File file) throws Exception {
        waitFor(file.getName() + " to load",
                () -> ("DartView: " + file.getName()).equals(frame.getTitle()));
    }

    private SNP_ViewerUIPanel uiPanel() {
        return findAll(frame, SNP_ViewerUIPanel.class).get(0);
    }

    @Test
    public void openedFileFillsThePanels() throws Exception {
        File file = resource(TWO_LETTER);
        openThroughMenu(file);
        waitUntilLoaded(file);

        SwingUtilities.invokeAndWait(() -> {
            // The two-letter resource holds 2 markers and 3 samples.
            assertEquals(2, uiPanel().getMarkerData().getMarkerCount());
            assertEquals(3, uiPanel().getMarkerData().getSampleCount());

            // The counts are shown as HTML in a label, so the bold tags are part of the matched
            // text.
            boolean counts = findAll(frame, JLabel.class).stream()
                    .anyMatch(l -> l.isShowing() && l.getText() != null
                            && l.getText().contains("<b>Markers:</b> 2") && l.getText().contains("<b>Samples:</b> 3"));
            assertTrue("marker and sample counts shown", counts);
        });
        // The viewers' tables fill as the metadata names arrive from the mediator.
        waitFor("the marker metadata", () -> findAll(frame, ViewerPanel.class).stream()
                .allMatch(v -> findAll(v, JTable.class).stream().anyMatch(t -> t.getRowCount() > 0)));
    }

    @Test
    public void unsupportedFileShowsErrorAndWindowStaysUsable() throws Exception {
        openThroughMenu(resource(UNSUPPORTED));

        JDialog error = waitFor("the error dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "DartView Error".equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(findAll(error, JLabel.class).stream()
                    .anyMatch(l -> l.getText() != null && l.getText().contains("File format not supported")));
            error.dispose();
            // A failed open leaves no marker data loaded.
            assertEquals(null, uiPanel().getMarkerData());
        });

        // Opening a good file afterwards shows the window still works.
        File file = resource(TWO_LETTER);
        openThroughMenu(file);
        waitUntilLoaded(file);
    }

    @Test
    public void recentFilesListsTheOpenedFiles() throws Exception {
        File first = resource(TWO_LETTER);
        File second = resource(CODOM);
        openThroughMenu(first);
        waitUntilLoaded(first);
        openThroughMenu(second);
        waitUntilLoaded(second);

        // Opened files are listed newest first: the second file at index 0, the first at index 1.
        List<String> opened = SnpViewerApplication.getInstance().getOpenedFiles();
        assertEquals(second.getPath(), opened.get(0));
        assertEquals(first.getPath(), opened.get(1));

        SwingUtilities.invokeAndWait(() -> {
            JMenu recent = (JMenu) fileMenuItem("Recent Files");
            // Recent Files item 1 is the older of the two files; its action's short description
            // holds that file's path.
            JMenuItem item = recent.getItem(1);
            assertNotNull(item);
            assertEquals(first.getPath(), item.getAction().getValue(Action.SHORT_DESCRIPTION));
            // Reopens the older file.
            item.doClick();
        });
        waitUntilLoaded(first);
    }
}
