package com.evlarix.kdxplore.dartviewer.markerfile;

/**
 * Receives the progress of a task that runs a known number of steps.
 */
public interface BasicProgressTracker {

    /**
     * Takes the number of steps the task will run, before the first one.
     */
    void initialise(int total);

    /**
     * Called after each step.
     * @return false when the caller should stop
     */
    boolean accumulate();

    void setLabel(String label);
}
