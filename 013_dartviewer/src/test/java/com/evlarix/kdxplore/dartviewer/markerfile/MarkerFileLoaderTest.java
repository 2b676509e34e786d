/*
 * Loads small marker files of each supported format through MarkerFileLoader.readMarkerFile, using
 * a runner that works on the calling thread. Each test checks the recalculator chosen, the marker
 * and sample counts, single calls and computed marker columns. load captures whichever of the
 * cancel, exception or data callbacks fires and turns a Throwable into a test failure. The DArT
 * tests go through loadDart, which starts a thread that presses Import in the format dialog and is
 * skipped when there is no display. One test hands a loaded file to DefaultMarkerFileMediator and
 * waits until a listener receives the graph it asked for.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartCountsRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartSilicoCountsRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartSilicoSnpRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartSnpOneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.CodomGobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.DomGobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.TwoLetterGobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.DefaultMarkerFileMediator;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataChangeListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataPriority;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import net.privozo.util.BackgroundRunner;
import net.privozo.util.BackgroundTask;

/**
 * Loads one small file of each format through {@link MarkerFileLoader#readMarkerFile} as the
 * viewer does. The DArT reports need a display: the test presses Import in the format dialog.
 */
public class MarkerFileLoaderTest {

    /** Runs each task on the calling thread. */
    static class SyncRunner implements BackgroundRunner {
        /**
         * Delegates to the generic run so that the task's wildcard types get names inside a single
         * call.
         */
        @Override
        public void runBackgroundTask(BackgroundTask<?, ?> task) {
            run(task);
        }

        /**
         * Runs the task to completion here: generateResult gets a callback that drops every value,
         * and its result goes to onTaskComplete. The catch order matters because
         * CancellationException is itself a Throwable; anything else thrown, including from
         * onTaskComplete, goes to onException.
         */
        private <T, V> void run(BackgroundTask<T, V> task) {
            try {
                task.onTaskComplete(task.generateResult(v -> { }));
            } catch (CancellationException e) {
                task.onCancel(e);
            } catch (Throwable t) {
                task.onException(t);
            }
        }

        @Override
        public void setProgressString(String s) { }

        @Override
        public void setProgressRange(int min, int max) { }

        @Override
        public void setProgressValue(int value) { }

        @Override
        public boolean isCancelRequested() {
            // A cancel is never requested, so each task runs to its end.
            return false;
        }
    }

    /**
     * The name is resolved against this class's package; a missing resource makes getResource
     * return null, and the toURI call then fails. A one-element array lets the three lambdas store
     * their argument, and the last callback to fire wins.
     */
    private MarkerData<?, ?> load(String name) throws Exception {
        File file = new File(getClass().getResource(name).toURI());
        Object[] result = new Object[1];
        MarkerFileLoader.readMarkerFile("DartView", file, null, new SyncRunner(),
                ce -> result[0] = ce, t -> result[0] = t, md -> result[0] = md);
        // A CancellationException from the cancel callback is a Throwable too, so a cancellation
        // fails the test just as an exception does.
        if (result[0] instanceof Throwable) {
            throw new AssertionError((Throwable) result[0]);
        }
        // Returns null if no callback fired.
        return (MarkerData<?, ?>) result[0];
    }

    /** Loads a DArT report, pressing Import in the dialog that confirms its format. */
    private MarkerData<?, ?> loadDart(String name) throws Exception {
        // Assume marks the test as skipped, not failed, on a headless machine.
        Assume.assumeFalse("the DArT format dialog needs a display", GraphicsEnvironment.isHeadless());
        // load runs on this thread, so the dialog has to be answered from another one. Every 50 ms
        // the presser looks for a showing FileSpecificationDialog with an Import button, clicks it
        // once and stops.
        Thread presser = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    AbstractButton importButton = w instanceof FileSpecificationDialog && w.isShowing()
                            ? findButton(w, "Import") : null;
                    if (importButton != null) {
                        // doClick is queued to the event dispatch thread, where Swing components
                        // are meant to be used.
                        SwingUtilities.invokeLater(importButton::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        presser.start();
        try {
            return load(name);
        } finally {
            // Stops the presser if load returned or failed without showing a dialog, so it cannot
            // click a dialog in a later test.
            presser.interrupt();
        }
    }

    /**
     * Depth-first search of the component tree for the first AbstractButton whose text equals
     * text; returns null if there is none. Buttons are searched into as well, since every
     * AbstractButton is a Container.
     */
    private static AbstractButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = findButton((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** A computed marker column's value, read as the viewer reads it. */
    private static float computedMarkerValue(MarkerData<?, ?> md, String calculator, int markerIdx) {
        // Looks up the column's name, reads its metadata with null extra arguments and parses the
        // string at markerIdx. Float.parseFloat also accepts "NaN", which the all-missing test
        // relies on.
        return Float.parseFloat(md.getMarkerMetaData(md.getMarkerMetaDataName(calculator), null, null)
                .getStringValue(markerIdx));
    }

    @Test
    public void hapmapDominant() throws Exception {
        MarkerData<?, ?> md = load("hapmap_dom.txt");
        assertTrue(md.getRecalculator() instanceof DomGobiiRecalculator);
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("N", md.getCallValue(0, 2));
        assertEquals(2f / 3, computedMarkerValue(md, "Call_rate", 0), 1e-5);
    }

    @Test
    public void hapmapCodominant() throws Exception {
        MarkerData<?, ?> md = load("hapmap_codom.txt");
        assertTrue(md.getRecalculator() instanceof CodomGobiiRecalculator);
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("2", md.getCallValue(1, 2));
        // Plate for sample index 2 is read from the original sample metadata loaded from the file.
        assertEquals("P2", md.getOrigionalSampleMetaData(md.getSampleMetaDataName("Plate")).getStringValue(2));
        assertEquals(2f / 3, computedMarkerValue(md, "Call_rate", 1), 1e-5);
    }

    @Test
    public void hapmapSampleMetaDataLineWithTextAfterTheCommentMark() throws Exception {
        MarkerData<?, ?> md = load("hapmap_codom_comment.txt");
        assertEquals(2, md.getMarkerCount());
        assertEquals("P2", md.getOrigionalSampleMetaData(md.getSampleMetaDataName("Plate")).getStringValue(2));
    }

    @Test
    public void hapmapSampleMetaDataLineGivenTwiceKeepsTheFirst() throws Exception {
        MarkerData<?, ?> md = load("hapmap_codom_repeated_line.txt");
        // The repeated Plate line still yields one categorical column, and that column holds the
        // first line's values.
        assertTrue(md.getCategoricalSampleMetaDataNames().contains(md.getSampleMetaDataName("Plate")));
        assertEquals("P2", md.getOrigionalSampleMetaData(md.getSampleMetaDataName("Plate")).getStringValue(2));
    }

    @Test
    public void hapmapTwoLetter() throws Exception {
        MarkerData<?, ?> md = load("hapmap_twoletter.txt");
        assertTrue(md.getRecalculator() instanceof TwoLetterGobiiRecalculator);
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("GG", md.getCallValue(1, 0));
        assertEquals(2f / 3, computedMarkerValue(md, "Call_rate", 0), 1e-5);
    }

    @Test
    public void mediatorCalculatesWhatAMetaDataListenerAsksForOnLoad() throws Exception {
        MarkerData<?, ?> md = load("hapmap_dom.txt");
        // The listener asks for Call_rate when names change and counts the latch down once graph
        // data for that name arrives; it ignores the other callbacks.
        MetaDataName callRate = md.getMarkerMetaDataName("Call_rate");
        CountDownLatch graphed = new CountDownLatch(1);
        DefaultMarkerFileMediator mediator = new DefaultMarkerFileMediator();
        mediator.addMarkerMetaDataChangeListener(new MetaDataChangeListener() {
            @Override
            public Map<MetaDataName, TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> numeric, Set<MetaDataName> categorical) {
                // Returning Call_rate with HIGHEST priority and DESC order is the request the
                // mediator is expected to calculate.
                return Collections.singletonMap(callRate, new TaskMeta(MetaDataPriority.HIGHEST, SortOrder.DESC));
            }

            @Override
            public void graphDataUpdated(GraphData chartData, GraphData sampleChartData, SortOrder sortOrder, MetaDataFilter filter) {
                // Graph data for other names may arrive as well and is ignored.
                if (callRate.equals(chartData.getMetaData().getMetaDataName())) {
                    graphed.countDown();
                }
            }

            @Override public void unfilteredMetaDataUpdated(MetaData metaData) { }
            @Override public void filteredMetaDataUpdated(MetaData metaData) { }
            @Override public void unfilteredMetaDataUpdateFailed(MetaDataName name, Exception e) { }
            @Override public void filteredMetaDataFailed(MetaDataName name, Exception e) { }
            @Override public void graphDataUpdateFailed(MetaDataName name, Exception e) { }
            @Override public void basicFilterStatsUpdated(FilterStats filterStats) { }
        });
        // The listener is added before setMarkerFile so that it is already there for the
        // notifications the file triggers.
        mediator.setMarkerFile(md);
        try {
            assertTrue(graphed.await(20, TimeUnit.SECONDS));
        } finally {
            // Shutdown runs in finally so that the mediator is shut down even when the wait times
            // out.
            mediator.shutdown();
        }
    }

    @Test
    public void dartSnpOneRow() throws Exception {
        MarkerData<?, ?> md = loadDart("dart_snp_1row.csv");
        assertTrue(md.getRecalculator() instanceof DartSnpOneRowRecalculator);
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("2", md.getCallValue(0, 2));
        assertEquals(2f / 3, computedMarkerValue(md, "callrate", 1), 1e-5);
    }

    @Test
    public void dartSnpTwoRow() throws Exception {
        MarkerData<?, ?> md = loadDart("dart_snp_2row.csv");
        // The two-row layout is read by the same recalculator as the one-row report.
        assertTrue(md.getRecalculator() instanceof DartSnpOneRowRecalculator);
        // four rows make two markers: ref 1 with snp 1 is a het (2)
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("2", md.getCallValue(0, 2));
        assertEquals("-", md.getCallValue(1, 1));
        assertEquals(2f / 3, computedMarkerValue(md, "callrate", 1), 1e-5);
    }

    @Test
    public void dartSilicoSnp() throws Exception {
        MarkerData<?, ?> md = loadDart("dart_silico.csv");
        assertTrue(md.getRecalculator() instanceof DartSilicoSnpRecalculator);
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("-", md.getCallValue(1, 1));
        assertEquals(2f / 3, computedMarkerValue(md, "callrate", 1), 1e-5);
    }

    @Test
    public void dartSilicoCounts() throws Exception {
        MarkerData<?, ?> md = loadDart("dart_silico_counts.csv");
        assertTrue(md.getRecalculator() instanceof DartSilicoCountsRecalculator);
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("12", md.getCallValue(0, 0));
        // average of the non-zero depths 12 and 8
        assertEquals(10f, computedMarkerValue(md, "avgreaddepth", 0), 1e-5);
    }

    @Test
    public void dartSilicoCountsMarkerWithNoReads() throws Exception {
        MarkerData<?, ?> md = loadDart("dart_silico_counts_no_reads.csv");
        // A marker with no reads gives 0 for both the average and the spread, not NaN.
        assertEquals(0f, computedMarkerValue(md, "avgreaddepth", 1), 1e-5);
        assertEquals(0f, computedMarkerValue(md, "stdevreaddepth", 1), 1e-5);
    }

    @Test
    public void dartSilicoSnpMarkerWithAllCallsMissing() throws Exception {
        MarkerData<?, ?> md = loadDart("dart_silico_all_missing.csv");
        assertEquals(2f / 3, computedMarkerValue(md, "oneratio", 0), 1e-5);
        // With every call missing, the ratio and PIC come out as NaN, while marker 0 still gets
        // 2/3.
        assertTrue(Float.isNaN(computedMarkerValue(md, "oneratio", 1)));
        assertTrue(Float.isNaN(computedMarkerValue(md, "pic", 1)));
    }

    @Test
    public void dartCounts() throws Exception {
        MarkerData<?, ?> md = loadDart("dart_counts.csv");
        assertTrue(md.getRecalculator() instanceof DartCountsRecalculator);
        assertEquals(2, md.getMarkerCount());
        assertEquals(3, md.getSampleCount());
        assertEquals("0/6", md.getCallValue(0, 1));
        // average of the non-zero ref counts 10 and 4
        assertEquals(7f, computedMarkerValue(md, "avgcountref", 0), 1e-5);
    }

    /**
     * The test passes only if BadMarkerFileException escapes the call; the data callback also
     * fails the test unless it receives null.
     */
    @Test(expected = BadMarkerFileException.class)
    public void fileNoReaderAccepts() throws Exception {
        File file = new File(getClass().getResource("not_a_marker_file.txt").toURI());
        MarkerFileLoader.readMarkerFile("DartView", file, null, new SyncRunner(),
                ce -> { }, t -> { }, md -> assertNull(md));
    }
}
