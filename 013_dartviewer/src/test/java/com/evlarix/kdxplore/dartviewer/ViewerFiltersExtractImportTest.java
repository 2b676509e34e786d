/*
 * Starts the viewer through DArTView.main before each test. It drives the filters, charts, column
 * chooser, Extract Data and metadata import through menu clicks, table edits, dispatched mouse
 * events and dialog buttons, reusing DArTViewTest's waitFor and findAll. Most checks wait on the
 * text in row 0, column 2 of a filter tree, such as "2 (1 excluded)", or read the loaded
 * MarkerData on the event thread. Helpers find parts by their place in the component tree: the
 * first ViewerPanel and MetaDataFilterPanel are for markers, the second for samples. After each
 * test every window is disposed and every saved metadata selection is removed.
 */
package com.evlarix.kdxplore.dartviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evlarix.kdxplore.dartviewer.DArTViewTest.findAll;
import static com.evlarix.kdxplore.dartviewer.DArTViewTest.waitFor;

import com.evlarix.kdxplore.dartviewer.markerfile.IncludedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.NumericDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.importer.ImportMetaDataDialogue;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilterPanel;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.viewer.ViewerPanel;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChartPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's filters, charts, Extract Data and metadata import, driven through the started
 * program's menus, tables, charts and dialogs. Needs a display (run under Xvfb).
 */
public class ViewerFiltersExtractImportTest {

    /**
     * The tests expect two markers, m1 and m2, with pos from 100 to 200, and three samples, with
     * S3 on plate P2.
     */
    private static final String CODOM = "markerfile/hapmap_codom.txt";

    private DArTView frame;
    /**
     * A fresh temporary directory for each test, holding the extracted file and the written CSVs.
     */
    private File tmp;

    @BeforeClass
    public static void useTemporaryHome() throws Exception {
        // Skips the tests on a headless display instead of failing them.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        if (SnpViewerProperties.getInstance() == null) {
            // Left alone once the settings singleton exists, which another test class in the same
            // JVM may already have created.
            System.setProperty("user.home", Files.createTempDirectory("dartview").toString());
        }
    }

    @Before
    public void startViewer() throws Exception {
        // Made before the viewer starts, so every test has an empty directory for its output.
        tmp = Files.createTempDirectory("dartview-out").toFile();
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
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            // Charts ticked here would otherwise reopen with the next file.
            SnpViewerProperties properties = SnpViewerProperties.getInstance();
            // Loops over a copy, so the removals never change the collection being walked.
            for (String selection : new ArrayList<>(properties.getMetaDataSelections())) {
                properties.removeMetaDataSelection(selection);
            }
        });
    }

    // ---- the program's parts -------------------------------------------------------------

    private SNP_ViewerUIPanel uiPanel() {
        return findAll(frame, SNP_ViewerUIPanel.class).get(0);
    }

    /** The marker (0) or sample (1) viewer's numeric (0) or non-numeric (1) table. */
    private JTable viewerTable(int dimension, int kind) {
        // Relies on findAll's depth-first order: the first ViewerPanel is the marker viewer, and
        // within a panel the numeric table comes before the other.
        return findAll(findAll(frame, ViewerPanel.class).get(dimension), JTable.class).get(kind);
    }

    /** The marker (0) or sample (1) filter tree. */
    private JXTreeTable filterTree(int dimension) {
        // The same order rule applies: the first filter panel is for markers, the second for
        // samples, and each holds one tree table.
        return findAll(findAll(frame, MetaDataFilterPanel.class).get(dimension), JXTreeTable.class).get(0);
    }

    private static int rowNamed(JTable table, String name) {
        for (int row = 0; row < table.getRowCount(); ++row) {
            // Column 0 holds the name. String.valueOf turns a null cell into "null" instead of
            // throwing.
            if (name.equals(String.valueOf(table.getValueAt(row, 0)))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The cells of the table's row for name, as text, or null while there is none. */
    private static List<String> cellsOf(JTable table, String name) {
        // Returning null rather than failing lets waitFor keep polling until the row appears.
        for (int row = 0; row < table.getRowCount(); ++row) {
            if (name.equals(String.valueOf(table.getValueAt(row, 0)))) {
                List<String> cells = new ArrayList<>();
                for (int column = 0; column < table.getColumnCount(); ++column) {
                    cells.add(String.valueOf(table.getValueAt(row, column)));
                }
                return cells;
            }
        }
        return null;
    }

    private static int treeRowStarting(JXTreeTable tree, String text) {
        for (int row = 0; row < tree.getRowCount(); ++row) {
            // Matches the start of the node's user object text, so a label such as "(Remove
            // monomorphs" is found whatever follows it.
            Object node = tree.getPathForRow(row).getLastPathComponent();
            Object userObject = ((TreeTableNode) node).getUserObject();
            if (String.valueOf(userObject).startsWith(text)) {
                return row;
            }
        }
        throw new AssertionError("no filter " + text);
    }

    /** Ticks the "Graph?" box of a viewer table row, as a click on it does. */
    private void tickGraph(JTable table, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int row = rowNamed(table, name);
            // Column 1 is Graph?. JTable.setValueAt converts the view indexes and passes the value
            // to the model, as a finished cell edit would.
            assertTrue("Graph? can be ticked", table.isCellEditable(row, 1));
            table.setValueAt(Boolean.TRUE, row, 1);
        });
    }

    /** Waits for "# remaining" of the filter tree's marker-type row. */
    private void waitForRemaining(int dimension, String remaining) throws Exception {
        // Reads row 0, column 2 of the tree; for example "1 (1 excluded)" means one remains and
        // one was excluded.
        waitFor(remaining + " remaining", () -> remaining.equals(filterTree(dimension).getValueAt(0, 2)));
    }

    private <T extends Component> T chartOf(Class<T> type) throws Exception {
        return waitFor("a " + type.getSimpleName(), () -> {
            List<T> charts = findAll(frame, type);
            // Waits until the first chart is showing and laid out with a height, so mouse events
            // aimed at it land on drawn parts.
            return charts.isEmpty() || ! charts.get(0).isShowing() || charts.get(0).getHeight() == 0
                    ? null : charts.get(0);
        });
    }

    private void clickMenu(String menu, String item) throws Exception {
        // invokeLater, so a modal dialog opened by the item does not hold the test thread.
        SwingUtilities.invokeLater(() -> {
            for (int m = 0; m < frame.getJMenuBar().getMenuCount(); ++m) {
                JMenu jmenu = frame.getJMenuBar().getMenu(m);
                if (menu.equals(jmenu.getText())) {
                    // Walks the popup menu's sub-elements, which lists the items without opening
                    // the menu.
                    for (MenuElement e : jmenu.getPopupMenu().getSubElements()) {
                        if (e instanceof JMenuItem && item.equals(((JMenuItem) e).getText())) {
                            ((JMenuItem) e).doClick();
                            return;
                        }
                    }
                }
            }
            throw new AssertionError("no menu item " + menu + " > " + item);
        });
    }

    /** Chooses file in the file chooser that opens, and returns the file that it proposed. */
    private File chooseInFileChooser(File file) throws Exception {
        // The predicate accepts any chooser, so the first JFileChooser in any showing dialog is
        // used.
        JFileChooser chooser = waitFor("a file chooser", () -> showingDialogWith(JFileChooser.class, c -> true));
        AtomicReference<File> proposed = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // Read before setSelectedFile replaces it, so the caller gets the file the program
            // proposed.
            proposed.set(chooser.getSelectedFile());
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        return proposed.get();
    }

    private void openFile(File file) throws Exception {
        clickMenu("File", "Open...");
        chooseInFileChooser(file);
        // The title names the file once loading ends.
        waitFor(file.getName() + " to load", () -> ("DartView: " + file.getName()).equals(frame.getTitle()));
        // The viewers' tables fill once the mediator has the metadata names.
        waitFor("the metadata", () -> viewerTable(0, 0).getRowCount() > 0 && viewerTable(1, 1).getRowCount() > 0);
    }

    private File resource(String name) throws Exception {
        return new File(getClass().getResource(name).toURI());
    }

    private void pressButton(Container container, String text) throws Exception {
        // Waits until a button with that text is present and enabled, since buttons such as
        // next... are disabled until the input allows them.
        AbstractButton button = waitFor(text, () -> findAll(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText()) && b.isEnabled()).findFirst().orElse(null));
        // invokeLater for the same reason as in clickMenu: the press may open a modal dialog.
        SwingUtilities.invokeLater(button::doClick);
    }

    // ---- tests -----------------------------------------------------------------------------

    @Test
    public void chartLimitCategoricalExclusionAndMonomorphsChangeIncludedCounts() throws Exception {
        openFile(resource(CODOM));
        // Both markers pass before any filter is set.
        waitForRemaining(0, "2 (0 excluded)");

        // A limit dragged on the "pos" chart: pos runs 100..200, so the middle of the plot is 150
        // and "exclude if < 150" drops m1.
        tickGraph(viewerTable(0, 0), "pos");
        // Ticking Graph? brings up the chart, and chartOf waits until it is laid out.
        NumericDataChartPanel numericChart = chartOf(NumericDataChartPanel.class);
        JComponent plot = waitFor("the plot", () -> {
            // The plot is the selected tab of the chart's first tabbed pane.
            JComponent p = (JComponent) findAll(numericChart, JTabbedPane.class).get(0).getSelectedComponent();
            return p.getHeight() > 0 ? p : null;
        });
        SwingUtilities.invokeAndWait(() -> {
            // For a 400 by 230 plot, x = 200 and y = 10 + 200 / 2 = 110, which the chart takes as
            // 150, the middle of its value range.
            int x = plot.getWidth() / 2, y = 10 + (plot.getHeight() - 30) / 2;
            // A press, then a release, at the same point with button 1, as a single click sets the
            // limit.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                plot.dispatchEvent(new MouseEvent(plot, id, System.currentTimeMillis(),
                        MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
            // Allows 1 either side of 150, since one pixel covers a span of values.
            assertEquals(150f, numericChart.getLimitValue(), 1f);
        });
        waitForRemaining(0, "1 (1 excluded)");

        // Remove Limit, on the chart redrawn for the new filter, takes the limit away again.
        pressButton(chartOf(NumericDataChartPanel.class), "Remove Limit");
        waitForRemaining(0, "2 (0 excluded)");

        // Excluding plate P2 on the sample chart drops sample S3.
        SwingUtilities.invokeAndWait(() -> findAll(frame, JTabbedPane.class).stream()
                .filter(t -> t.getTabCount() == 2 && "Samples".equals(t.getTitleAt(1))).findFirst().get()
                .setSelectedIndex(1));
        tickGraph(viewerTable(1, 1), "Plate");
        CategoricalDataChartPanel categoricalChart = chartOf(CategoricalDataChartPanel.class);
        SwingUtilities.invokeAndWait(() -> {
            // The categorical chart's first table lists the category values; P2's row is selected
            // so the popup's Exclude applies to it.
            JTable values = findAll(categoricalChart, JTable.class).get(0);
            int p2 = rowNamed(values, "P2");
            values.setRowSelectionInterval(p2, p2);
            // The popup is never shown: its Exclude item is found among its sub-elements and
            // clicked directly.
            Arrays.stream(values.getComponentPopupMenu().getSubElements())
                    .map(e -> (JMenuItem) e).filter(i -> "Exclude".equals(i.getText()))
                    .findFirst().get().doClick();
        });
        // Of the three samples, S3 is excluded, leaving two.
        waitForRemaining(1, "2 (1 excluded)");

        // Left with S1 and S2, m2 has one call (0): ticking "(Remove monomorphs)" drops it.
        SwingUtilities.invokeAndWait(() -> {
            JXTreeTable tree = filterTree(0);
            int row = treeRowStarting(tree, "(Remove monomorphs");
            // Checks that the Use? box starts unticked, then ticks it through the tree's model.
            assertEquals("its Use? box shows", Boolean.FALSE, tree.getValueAt(row, 1));
            tree.setValueAt(Boolean.TRUE, row, 1);
        });
        waitForRemaining(0, "1 (1 excluded)");
        SwingUtilities.invokeAndWait(() -> {
            MarkerData<?, ?> markerData = uiPanel().getMarkerData();
            // Works out the included indexes from the filter panels' chosen filters, apart from
            // the tree's counts: only marker 0 and samples 0 and 1 remain.
            MarkerIncluded included = new MarkerIncluded(markerData);
            assertEquals(Arrays.asList(0), included.markers);
            assertEquals(Arrays.asList(0, 1), included.samples);
        });
    }

    @Test
    public void countsMarkerWithOneSidedCallsIsNoMonomorph() throws Exception {
        // Not openFile, which waits for both tables to fill: this counts file first asks for its
        // sample fields.
        clickMenu("File", "Open...");
        chooseInFileChooser(resource("markerfile/dart_counts.csv"));
        // The "Sample Fields" dialog must be answered with Import before the file loads.
        pressButton(waitFor("the format dialog", () -> showingDialogTitled("Sample Fields")), "Import");
        // Monomorphs are removed by default for counts; marker 101 (10/0, 0/6, 4/3) is none.
        waitForRemaining(0, "2 (0 excluded)");
    }

    @Test
    public void chartsShowInGridAndCloseFromViewsMenu() throws Exception {
        openFile(resource(CODOM));
        tickGraph(viewerTable(0, 0), "pos");
        chartOf(NumericDataChartPanel.class);
        SwingUtilities.invokeAndWait(() -> {
            // One chart panel, placed inside the main frame's content pane rather than in a window
            // of its own.
            assertEquals(1, uiPanel().getPanels().size());
            assertTrue(SwingUtilities.isDescendingFrom(uiPanel().getPanels().iterator().next(), frame.getContentPane()));
        });

        clickMenu("Views", "Close Graphs");
        // Close Graphs takes every chart panel out of the frame, and the Graph? box is then
        // unticked.
        waitFor("the charts to close", () -> findAll(frame, DataChartPanel.class).isEmpty());
        SwingUtilities.invokeAndWait(() -> assertEquals(Boolean.FALSE,
                viewerTable(0, 0).getValueAt(rowNamed(viewerTable(0, 0), "pos"), 1)));

        // The column chooser in the table's corner: basic stats show Min, Mean and Max; all stats
        // add the quartiles, median and spread.
        SwingUtilities.invokeAndWait(() -> {
            JTable numeric = viewerTable(0, 0);
            // Name, Graph?, Min, Mean and Max.
            assertEquals(5, numeric.getColumnCount());
            // The column chooser is the button in the upper-right corner of the scroll pane around
            // the numeric table.
            JButton chooser = (JButton) ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, numeric))
                    .getCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER);
            chooser.doClick();
            // All Stats adds six columns, taking the count from 5 to 11.
            clickPopupItem("All Stats");
            assertEquals(11, numeric.getColumnCount());
            chooser.doClick();
            clickPopupItem("Basic Stats");
            // Basic Stats goes back to the five columns.
            assertEquals(5, numeric.getColumnCount());
        });
    }

    @Test
    public void extractDataWritesFilteredFileThatLoadsBack() throws Exception {
        openFile(resource(CODOM));
        // Exclude markers with pos > 150 and samples on plate P2, through the filter panels'
        // chart interactions.
        SwingUtilities.invokeAndWait(() -> {
            MarkerData<?, ?> md = uiPanel().getMarkerData();
            List<MetaDataFilterPanel> panels = findAll(frame, MetaDataFilterPanel.class);
            // Calls the filter panels' interactions directly, as a chart drag or a list exclusion
            // would. GT at 150 excludes markers with pos above 150, and the P2 set excludes that
            // plate's samples; both calls return true.
            assertTrue(panels.get(0).getMetaDataChartInteraction()
                    .limitValueChanged(md.getMarkerMetaDataName("pos"), 150f, FilterType.GT));
            assertTrue(panels.get(1).getMetaDataListInteraction()
                    .setExcluded(md.getSampleMetaDataName("Plate"), new HashSet<>(Arrays.asList("P2"))));
        });
        // m2 is out and m1 remains; among the samples, S3 is out.
        waitForRemaining(0, "1 (1 excluded)");
        waitForRemaining(1, "2 (1 excluded)");

        File out = new File(tmp, "codom_filtered.txt");
        pressButton(frame, "Extract Data...");
        // The chooser's starting file shows where Extract Data proposes to save.
        File proposed = chooseInFileChooser(out);
        // Only the directories are compared, so the proposed file name does not matter.
        assertEquals("proposed beside the marker file", resource(CODOM).getParentFile(), proposed.getParentFile());
        JDialog saved = waitFor("File Saved", () -> showingDialogTitled("File Saved"));
        // The saved dialog names the written file by its full path.
        assertTrue(findAll(saved, JLabel.class).stream().anyMatch(l -> ("Created: " + out.getPath()).equals(l.getText())));
        // Loads the extracted file into the same window, whose title then names it.
        pressButton(saved, "Open in DartView");

        waitFor(out.getName() + " to load", () -> ("DartView: " + out.getName()).equals(frame.getTitle()));
        SwingUtilities.invokeAndWait(() -> {
            MarkerData<?, ?> md = uiPanel().getMarkerData();
            // The extract holds only what passed: one marker and two samples.
            assertEquals(1, md.getMarkerCount());
            assertEquals(2, md.getSampleCount());
            assertEquals("m1", md.getMarkerId(0));
            // Sample index 1 of the extract is on plate P1, so P2's sample was not written.
            assertEquals("P1", md.getOrigionalSampleMetaData(md.getSampleMetaDataName("Plate")).getStringValue(1));
            assertEquals("2", md.getCallValue(0, 1));
        });
        // The filters stay in the panels; the reopened file's marker passes them.
        waitForRemaining(0, "1 (0 excluded)");
    }

    @Test
    public void importedCsvColumnsBecomeMarkerMetaData() throws Exception {
        openFile(resource(CODOM));
        // Each import restarts the mediator's worker, which hands the new names to the viewer's
        // tables; repeated, as the names once reached the tables only now and then.
        for (int i = 1; i <= 3; ++i) {
            // Each round uses new column names, so every import adds fresh names rather than
            // repeating one.
            File csv = new File(tmp, "extra" + i + ".txt");
            // Tab-separated with a header row. m2 comes before m1, so the values must be matched
            // by id, not by row.
            Files.write(csv.toPath(), Arrays.asList("id\tscore" + i + "\tgroup" + i, "m2\t0.9\tb", "m1\t0.5\ta"));

            ImportMetaDataDialogue dialog = startImport(csv);
            SwingUtilities.invokeAndWait(() -> findAll(dialog, JCheckBox.class).get(0).doClick());   // Has header?
            // Column 0, id, becomes the key matched against the marker ids.
            selectKeyColumn(dialog, 0);
            // next... leaves the key step, then Import adds the columns.
            pressButton(dialog, "next...");
            pressButton(dialog, "Import");
            // The dialog closes once the import is done.
            waitFor("the dialog to close", () -> ! dialog.isShowing());

            // Name, Graph?, Min, Mean and Max in the numeric table; the name in the other.
            List<String> scoreRow = Arrays.asList("score" + i, "false", "0.500000", "0.700000", "0.900000");
            String group = "group" + i;
            // For scores 0.5 and 0.9 this is min 0.500000, mean 0.700000 and max 0.900000. waitFor
            // retries until both tables hold the new names.
            waitFor(scoreRow + " and " + group + " in the tables", () -> scoreRow.equals(cellsOf(viewerTable(0, 0), scoreRow.get(0)))
                    && cellsOf(viewerTable(0, 1), group) != null);
        }
        SwingUtilities.invokeAndWait(() -> {
            MarkerData<?, ?> md = uiPanel().getMarkerData();
            // score1 comes from the first round's import.
            MetaData score = md.getOrigionalMarkerMetaData(md.getMarkerMetaDataName("score1"));
            assertTrue(score.isNumeric());
            // In marker order, m1 then m2.
            assertEquals(Arrays.asList("0.5", "0.9"), Arrays.asList(score.getStringValues()));
            MetaDataName group = md.getMarkerMetaDataName("group1");
            // group1 holds text values, so it is listed as categorical.
            assertTrue(md.getCategoricalMarkerMetaDataNames().contains(group));
            // Marker 0 is m1, whose group was "a".
            assertEquals("a", md.getOrigionalMarkerMetaData(group).getStringValue(0));
            assertNull("the key column is not imported", md.getMarkerMetaDataName("id"));
        });
    }

    @Test
    public void importCsvMatchingNoMarkerIsRefused() throws Exception {
        openFile(resource(CODOM));
        File csv = new File(tmp, "other.txt");
        // The ids x1 and x2 match no marker, so the key column cannot be used.
        Files.write(csv.toPath(), Arrays.asList("id\tscore", "x1\t0.5", "x2\t0.9"));
        // Counted before the import, to check later that nothing was added.
        int before = uiPanel().getMarkerData().getMarkerMetaDataNames().size();

        ImportMetaDataDialogue dialog = startImport(csv);
        SwingUtilities.invokeAndWait(() -> findAll(dialog, JCheckBox.class).get(0).doClick());
        selectKeyColumn(dialog, 0);
        SwingUtilities.invokeAndWait(() -> {
            // The message names rs#, and next... stays disabled, so the import cannot go on.
            assertTrue(findAll(dialog, JLabel.class).stream()
                    .anyMatch(l -> l.isShowing() && "Some values for rs# are missing".equals(l.getText())));
            assertFalse(findAll(dialog, JButton.class).stream()
                    .filter(b -> "next...".equals(b.getText())).findFirst().get().isEnabled());
        });
        // Cancelling leaves the marker data as it was.
        pressButton(dialog, "Cancel");
        waitFor("the dialog to close", () -> ! dialog.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            // The same number of marker metadata names as before, and no "score".
            assertEquals(before, uiPanel().getMarkerData().getMarkerMetaDataNames().size());
            assertNull(uiPanel().getMarkerData().getMarkerMetaDataName("score"));
        });
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The included marker and sample indexes for the panels' chosen filters. */
    private class MarkerIncluded {
        /**
         * Marker indexes that pass the chosen filters, in ascending order.
         */
        final List<Integer> markers = new ArrayList<>();
        final List<Integer> samples = new ArrayList<>();

        MarkerIncluded(MarkerData<?, ?> markerData) {
            List<MetaDataFilterPanel> panels = findAll(frame, MetaDataFilterPanel.class);
            // Uses the marker panel's and the sample panel's chosen filters; the third argument is
            // null.
            IncludedMarkersAndSamples included = markerData.getIncluded(
                    panels.get(0).getChosenFilters(), panels.get(1).getChosenFilters(), null);
            for (int i = 0; i < markerData.getMarkerCount(); ++i) {
                // Index i is kept only when the included set holds it; for example [0] once m2 is
                // dropped.
                if (included.getMarker().containsIndex(i)) {
                    markers.add(i);
                }
            }
            for (int i = 0; i < markerData.getSampleCount(); ++i) {
                if (included.getSample().containsIndex(i)) {
                    samples.add(i);
                }
            }
        }
    }

    private ImportMetaDataDialogue startImport(File csv) throws Exception {
        // Import > Additional Marker Meta Data opens a chooser first, and the dialog appears after
        // the CSV is chosen.
        clickMenu("Import", "Additional Marker Meta Data");
        chooseInFileChooser(csv);
        return waitFor("the import dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ImportMetaDataDialogue && w.isShowing()) {
                    return (ImportMetaDataDialogue) w;
                }
            }
            return null;
        });
    }

    /** Clicks the CSV table's column heading, which makes that column the key. */
    private void selectKeyColumn(ImportMetaDataDialogue dialog, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The dialog's first table shows the CSV.
            JTableHeader header = findAll(dialog, JTable.class).get(0).getTableHeader();
            Rectangle r = header.getHeaderRect(column);
            // Only MOUSE_CLICKED is sent, at the centre of the column's header cell.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    private static void clickPopupItem(String text) {
        // Popup items may sit in the frame's layered pane or in a popup window of their own, so
        // every window is searched.
        for (Window w : Window.getWindows()) {
            for (JMenuItem item : findAll(w, JMenuItem.class)) {
                // isShowing skips items with the same text in menus that are closed.
                if (item.isShowing() && text.equals(item.getText())) {
                    item.doClick();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /**
     * Returns the first match in any showing dialog, or null so that waitFor keeps polling.
     */
    private static <T extends Component> T showingDialogWith(Class<T> type, Predicate<T> test) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                for (T c : findAll((JDialog) w, type)) {
                    if (test.test(c)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    private static JDialog showingDialogTitled(String title) {
        for (Window w : Window.getWindows()) {
            // Gives null while no showing dialog has exactly this title, so that waitFor keeps
            // polling.
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }
}
