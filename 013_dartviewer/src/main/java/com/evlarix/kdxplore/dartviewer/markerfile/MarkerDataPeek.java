package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;

import java.io.File;

/**
 * Class that holds information about the Marker data that can be gathered
 * quickly by observing the marker file, potentially only
 * reading the first few bytes of the marker file.
 *
 */
public class MarkerDataPeek {
    private final Recalculator<?,?> recalculator;
    private final String basename;
    private final File parentFile;

    /**
     * All three values are stored as passed, with no null checks, and are never reassigned.
     */
    public MarkerDataPeek(Recalculator<?,?> recalculator, String basename, File parentFile)
    {
        this.recalculator = recalculator;
        this.basename = basename;
        this.parentFile = parentFile;
    }
    public Recalculator<?,?> getRecalculator() { return recalculator; }

    public String getBasename() {
        return basename;
    }

    public File getParentFile() {
        return parentFile;
    }
}
