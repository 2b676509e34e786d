package net.privozo.util;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/**
 * Work for a BackgroundRunner. generateResult runs on a worker thread; exactly one of
 * onTaskComplete, onException or onCancel is then called on the event thread.
 * @param <T> the result
 * @param <V> the type of intermediate results passed to the consumer of generateResult
 */
public abstract class BackgroundTask<T,V> {

    private final String title;
    private final boolean cancellable;

    /**
     * Whether the task can be cancelled is only reported through isCancellable.
     */
    public BackgroundTask(String title, boolean cancellable) {
        this.title = title;
        this.cancellable = cancellable;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /**
     * Runs off the event thread; values given to intermediateResults are intermediate results of
     * type V.
     */
    public abstract T generateResult(Consumer<V> intermediateResults) throws Exception;

    public abstract void onTaskComplete(T result);

    /**
     * By default this only prints the stack trace; override it to tell the user.
     */
    public void onException(Throwable t) {
        t.printStackTrace();
    }

    /**
     * Called when generateResult ends with a CancellationException, as tasks do when the
     * user cancels.
     */
    public void onCancel(CancellationException ce) {
    }
}
