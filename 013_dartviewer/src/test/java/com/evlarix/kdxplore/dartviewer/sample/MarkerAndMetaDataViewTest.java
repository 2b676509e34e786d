/*
 * Starts the viewer through DArTView.main on a test file, opens the Marker and Metadata View with
 * its button, and works the call map with made-up mouse events, popup menus and dialogs. It checks
 * colours, tooltips, a saved PNG, a dragged extract table and the metadata dialog. Actions that
 * open a window are queued with invokeLater, and waitFor then polls on the event dispatch thread
 * until the window or component is showing. Every window is disposed after each test, and the
 * tests are skipped without a display. The map draws 50 pixels a call, with markers down and
 * samples across.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlarix.kdxplore.dartviewer.DArTView;
import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.dartviewer.coloring.CallValueColoursDialog;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opens the Marker and Metadata View from the started viewer, as its button does, and works it
 * with the mouse events and dialogs a user would. Needs a display (run under Xvfb).
 */
public class MarkerAndMetaDataViewTest {

    /**
     * The colours that the Ref&Alt scheme and the extract table are expected to give reference,
     * alternative and het calls.
     */
    private static final Color REF = new Color(0, 51, 153);
    private static final Color ALT = new Color(0, 153, 0);
    private static final Color HET = new Color(0, 255, 204);

    @BeforeClass
    public static void useTemporaryHome() throws Exception {
        // Skips the whole class on a headless machine.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // user.home is replaced with a new temporary directory only while no SnpViewerProperties
        // instance exists yet.
        if (SnpViewerProperties.getInstance() == null) {
            System.setProperty("user.home", Files.createTempDirectory("dartview").toString());
        }
    }

    @After
    public void closeWindows() throws Exception {
        // Disposes on the event dispatch thread, so that the next test's showing lookups find none
        // of this test's windows.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void refAltSchemeColoursCallsAndSaveAsPngWritesTheView() throws Exception {
        SampleCallValuesComponent map = openView("markerfile/hapmap_twoletter.txt");
        // Hovering names the call's sample and marker.
        SwingUtilities.invokeAndWait(() -> assertTrue(map.getToolTipText(new MouseEvent(map, MouseEvent.MOUSE_MOVED,
                0, 0, 125, 30, 0, false)).contains("Sample: S3<BR><HR><BR>Marker: m1<BR><HR><BR>CallValue=NN")));

        // The colour button's dialog, Ref&Alt tab, OK.
        SwingUtilities.invokeLater(() -> find(map.getTopLevelAncestor(), AbstractButton.class,
                b -> b.getToolTipText() != null && b.getToolTipText().startsWith("Change colors")).doClick());
        CallValueColoursDialog<?, ?> dialog = waitFor("the colour dialog", () -> showing(CallValueColoursDialog.class));
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> true);
            // By Value has a colour for every call the map shows, m1's het GA too.
            assertTrue(((ColoringScheme<?, ?>) tabs.getComponentAt(tabs.indexOfTab("By Value"))).getColor(0, 1, "GA") != null);
            tabs.setSelectedIndex(tabs.indexOfTab("Ref&Alt"));
            find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
        });
        // Alleles A/G: AA is the reference, GG the alternative, a het either way round.
        SwingUtilities.invokeAndWait(() -> {
            // After OK the map uses the Ref&Alt scheme: m1 S1 is AA, m2 S1 is GG and m2 S3 is AG.
            assertEquals("Ref&Alt", map.getColoringScheme().getTitle());
            assertEquals(REF, map.getColoringScheme().getColor(0, 0, "AA"));
            assertEquals(ALT, map.getColoringScheme().getColor(1, 0, "GG"));
            assertEquals(HET, map.getColoringScheme().getColor(1, 2, "AG"));
        });

        // Right click > Save as PNG..., saved as "map" (the .png is added).
        File dir = Files.createTempDirectory("png").toFile();
        // A right click at (30, 30), inside the cell of m1 S1, flagged as a popup trigger.
        SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 30, 30, 1, true, MouseEvent.BUTTON3)));
        // The isShowing check skips menu items that exist but are not on screen.
        JMenuItem save = waitFor("the popup menu", () -> find(map.getTopLevelAncestor(), JMenuItem.class,
                i -> "Save as PNG...".equals(i.getText()) && i.isShowing()));
        SwingUtilities.invokeLater(save::doClick);
        // The chooser is taken from whichever showing Dialog contains one; returning null keeps
        // waitFor polling.
        JFileChooser chooser = waitFor("the file chooser", () -> {
            Dialog d = showing(Dialog.class, w -> find(w, JFileChooser.class, c -> true) != null);
            return d == null ? null : find(d, JFileChooser.class, c -> true);
        });
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the file and then approving it acts like typing map and pressing the
            // approve button.
            chooser.setSelectedFile(new File(dir, "map"));
            chooser.approveSelection();
        });
        Dialog saved = waitFor("the saved message", () -> showing(Dialog.class, d -> "Saved".equals(d.getTitle())));
        SwingUtilities.invokeAndWait(() -> find(saved, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());

        // The saved image has the same size as the map's visible area.
        BufferedImage image = ImageIO.read(new File(dir, "map.png"));
        Rectangle view = map.getVisibleRect();
        assertEquals(view.width, image.getWidth());
        assertEquals(view.height, image.getHeight());
        // Drawn 50 pixels a call: m1 S1 (AA) at the top left, m2 S1 (GG) below it.
        assertEquals(REF.getRGB(), image.getRGB(3, 3));
        assertEquals(ALT.getRGB(), image.getRGB(3, 53));
    }

    @Test
    public void rangeDraggedOnTheViewOpensTheCallsAsATable() throws Exception {
        SampleCallValuesComponent map = openView("markerfile/hapmap_twoletter.txt");

        // A drag over both markers and all three samples (50 pixels a call).
        SwingUtilities.invokeLater(() -> {
            long t = System.currentTimeMillis();
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, 140, 90, 0, false, MouseEvent.NOBUTTON));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, t, 0, 140, 90, 1, false, MouseEvent.BUTTON1));
        });
        SampleExtractView extract = waitFor("the extract view", () -> showing(SampleExtractView.class));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("2 rows in hapmap_twoletter.txt", extract.getTitle());
            JTable table = find(extract, JTable.class, t -> true);
            int rows = table.getRowCount();
            int cols = table.getColumnCount();
            // The calls as the map shows them (AG of m1 spelt from its alleles, A the commoner),
            // in the last two rows and three columns.
            assertEquals("AA GA NN", cells(table, rows - 2, cols - 3, cols));
            assertEquals("GG GG AG", cells(table, rows - 1, cols - 3, cols));
            // Coloured as the map by the first scheme, Minor Allele: m1's minor allele is GG, so
            // its AA is the other allele; m2's AG is a het.
            assertEquals(ALT, background(table, rows - 2, cols - 3));
            assertEquals(HET, background(table, rows - 1, cols - 1));

            // Copy takes the calls as tab separated text.
            table.selectAll();
            Clipboard clipboard = new Clipboard("test");
            table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.COPY);
            try {
                String copied = (String) clipboard.getData(DataFlavor.stringFlavor);
                // Newlines become | so that one regex can check both rows: each row ends with its
                // three calls after tabs, and a final newline is optional.
                assertTrue(copied, copied.replace("\n", "|").matches(".*\tAA\tGA\tNN\\|.*\tGG\tGG\tAG\\|?"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void metadataShownForACallIncludesItsSampleMetadata() throws Exception {
        SampleCallValuesComponent map = openView("markerfile/hapmap_codom.txt");
        // Right click on m1 S3 > Show metadata for genotypic data point.
        SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 125, 30, 1, true, MouseEvent.BUTTON3)));
        JMenuItem show = waitFor("the popup menu", () -> find(map.getTopLevelAncestor(), JMenuItem.class,
                i -> "Show metadata for genotypic data point".equals(i.getText()) && i.isShowing()));
        SwingUtilities.invokeLater(show::doClick);
        // The metadata dialog is recognised by a title that ends in the sample name.
        Dialog shown = waitFor("the metadata", () -> showing(Dialog.class, d -> d.getTitle().endsWith(" S3")));
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(shown, JTable.class, t -> true);
            assertEquals("P2", table.getValueAt(rowNamed(table, "Plate"), 1));
            assertEquals("m1", table.getValueAt(rowNamed(table, "rs#"), 1));
        });
        // Beside the grid there is no data point to show.
        SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 400, 300, 1, true, MouseEvent.BUTTON3)));
        SwingUtilities.invokeAndWait(() -> assertFalse(show.isEnabled()));
    }

    /**
     * Returns the first row whose column 0, read as a string, equals name; fails the test if there
     * is none.
     */
    private static int rowNamed(JTable table, String name) {
        for (int r = 0; r < table.getRowCount(); ++r) {
            if (name.equals(String.valueOf(table.getValueAt(r, 0)))) {
                return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Starts the viewer with the file as main does, presses Marker and Metadata View and waits
     * for its first sort.
     */
    private SampleCallValuesComponent openView(String name) throws Exception {
        // Resources are found by an absolute path under the viewer's package.
        File file = new File(getClass().getResource("/com/evlarix/kdxplore/dartviewer/" + name).toURI());
        DArTView.main(new String[] { file.getPath() });
        // The frame is recognised by its title, DartView: followed by the file name.
        Frame frame = waitFor(file.getName() + " to load",
                () -> showing(DArTView.class, f -> ("DartView: " + file.getName()).equals(f.getTitle())));
        SwingUtilities.invokeAndWait(() -> find(frame, AbstractButton.class,
                b -> MarkerAndMetaDataView.MARKER_AND_METADATA_VIEW.equals(b.getText())).doClick());
        // The view counts as ready once getSortData is non-null, which happens after its first
        // sort.
        MarkerAndMetaDataView<?, ?> view = waitFor("the view's sort", () -> {
            MarkerAndMetaDataView<?, ?> v = showing(MarkerAndMetaDataView.class);
            return v != null && v.getSortData() != null ? v : null;
        });
        return waitFor("the map", () -> find(view, SampleCallValuesComponent.class, c -> true));
    }

    /**
     * Joins the cells of row from column from up to but not including column to, separated by
     * spaces.
     */
    private static String cells(JTable table, int row, int from, int to) {
        List<String> values = new ArrayList<>();
        for (int c = from; c < to; ++c) {
            values.add(String.valueOf(table.getValueAt(row, c)));
        }
        return String.join(" ", values);
    }

    private static Color background(JTable table, int row, int column) {
        // prepareRenderer sets the renderer up for this cell as the table would paint it, so its
        // background is the colour the cell is painted in.
        return table.prepareRenderer(table.getCellRenderer(row, column), row, column).getBackground();
    }

    private static <T extends Window> T showing(Class<T> type) {
        return showing(type, w -> true);
    }

    /**
     * Returns the first showing window of type that passes test, in Window.getWindows order, or
     * null.
     */
    private static <T extends Window> T showing(Class<T> type, java.util.function.Predicate<T> test) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                return type.cast(w);
            }
        }
        return null;
    }

    /**
     * Depth-first search below container, which is not tested itself; returns the first match or
     * null.
     */
    private static <T extends Component> T find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms for up to 30 seconds, reading condition on the event dispatch thread
     * through invokeAndWait. A non-null result ends the wait, and on timeout an AssertionError
     * names what was awaited. A fresh AtomicReference carries each round's result out of the
     * lambda.
     */
    private static <T> T waitFor(String what, Supplier<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            AtomicReference<T> result = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> result.set(condition.get()));
            if (result.get() != null) {
                return result.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
