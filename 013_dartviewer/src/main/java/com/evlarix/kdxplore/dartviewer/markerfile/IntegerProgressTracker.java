/*
 * Reports integer progress as a label, a total from initialise, then per-step accumulate calls.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

public interface IntegerProgressTracker {
    void setLabel(String s);

    void initialise(int linesWithData);

    boolean accumulate();
}
