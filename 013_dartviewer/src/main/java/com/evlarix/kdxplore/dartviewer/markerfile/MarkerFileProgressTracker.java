package com.evlarix.kdxplore.dartviewer.markerfile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Receives row-by-row progress while a marker file is read.
 */
public interface MarkerFileProgressTracker {
    void initialise(File file);
    
    /**
     * @param fields
     * @return true if you want to continue receiving calls
     */
    default boolean accumulateRow(String[] fields) {
        return accumulateRow(Arrays.asList(fields));
    }

    /**
     * Called to let the tracker know another row has been read
     * @param fields
     * @return true if you want to continue receiving calls
     */
    boolean accumulateRow(List<String> fields);
}
