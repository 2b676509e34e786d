package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;

import net.privozo.util.BackgroundRunner;

/**
 * A standard implementation of a tracker for calculation progress.
 *
 */
public class DefaultMetaDataProgressTracker implements MetaDataProgressTracker {

    /**
     * Current step the process is on.
     */
    private int current;
    /**
     * Run the process.
     */
    private final BackgroundRunner backgroundRunner;

    /**
     * Create a progress tracker for a UI process.
     *
     * @param backgroundRunner
     */
    public DefaultMetaDataProgressTracker(BackgroundRunner backgroundRunner) {
        this.backgroundRunner=backgroundRunner;
        this.current=0;
    }

    /**
     * Create a progress tracker for a UI process with a known total.
     *
     * @param backgroundRunner
     * @param total
     */
    public DefaultMetaDataProgressTracker(BackgroundRunner backgroundRunner, int total) {
        this.backgroundRunner=backgroundRunner;
        // The total fixes the progress range; accumulate then raises current by one per step.
        this.backgroundRunner.setProgressRange(0, total);
        this.current=0;
    }

    @Override
    public void initialise(int total) {
        backgroundRunner.setProgressRange(0, total);
        this.current=0;
    }

    @Override
    public boolean accumulate() {
        current++;
        backgroundRunner.setProgressValue(current);
        // A false result tells the caller to stop because the user cancelled.
        return !backgroundRunner.isCancelRequested();
    }

    /**
     * Counts several steps at once.
     */
    public boolean accumulate(int steps) {
        current += steps;
        backgroundRunner.setProgressValue(current);
        return !backgroundRunner.isCancelRequested();
    }

    @Override
    public void setLabel(MetaDataName metaDataName) {
        // Any name that is not a MarkerMetaDataName is labelled as a sample.
        setLabel("Calculating "+(metaDataName instanceof MarkerMetaDataName ? "marker" : "sample")+" "+metaDataName.getDisplayedName()+"...");
    }

    public void setLabel(String str) {
        backgroundRunner.setProgressString(str);
    }
}
