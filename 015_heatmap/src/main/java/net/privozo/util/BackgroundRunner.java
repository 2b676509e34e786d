package net.privozo.util;

/**
 * Runs BackgroundTasks off the event thread and shows their progress. The progress methods and
 * isCancelRequested may be called from the task's own thread.
 */
public interface BackgroundRunner {

    /**
     * Accepts tasks of any type; results come back through the task's callbacks.
     */
    void runBackgroundTask(BackgroundTask<?,?> task);

    void setProgressString(String s);

    /**
     * Values passed to setProgressValue are shown within this range.
     */
    void setProgressRange(int min, int max);

    void setProgressValue(int value);

    /**
     * True once the user has asked to cancel the running task. Tasks poll this and stop, usually
     * by throwing a CancellationException.
     */
    boolean isCancelRequested();
}
