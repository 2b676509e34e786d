package net.privozo.util;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Tells its listeners, on the event thread every few seconds, to read the JVM memory usage.
 */
public class MemoryUsageMonitor {

    private static final int INTERVAL_MILLIS = 2000;
    /**
     * A long, so the division is done in long. Division truncates, so 1.9 MB shows as 1.
     */
    private static final long MB = 1024 * 1024;

    private final EventListenerList listenerList = new EventListenerList();
    private final ChangeEvent changeEvent = new ChangeEvent(this);
    /**
     * A Swing Timer fires on the event thread.
     */
    private final Timer timer = new Timer(INTERVAL_MILLIS, e -> fireStateChanged());

    public MemoryUsageMonitor() {
        // A delay of zero gives the first listener a reading at once, not after 2 seconds.
        timer.setInitialDelay(0);
    }

    /**
     * The first listener starts the timer.
     */
    public void addChangeListener(ChangeListener l) {
        // EventListenerList keeps duplicates, so a listener added twice is told twice.
        listenerList.add(ChangeListener.class, l);
        if (! timer.isRunning()) {
            timer.start();
        }
    }

    /**
     * For example "Memory: 120 MB used of 256 MB (max 4096 MB)".
     */
    public String getMemoryUsage() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        // "Total" is the heap reserved now; maxMemory is the ceiling it may grow to.
        long used = total - rt.freeMemory();
        return String.format("Memory: %d MB used of %d MB (max %d MB)",
                used / MB, total / MB, rt.maxMemory() / MB);
    }

    private void fireStateChanged() {
        // getListeners returns an array, so listeners may be added while firing.
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(changeEvent);
        }
    }
}
