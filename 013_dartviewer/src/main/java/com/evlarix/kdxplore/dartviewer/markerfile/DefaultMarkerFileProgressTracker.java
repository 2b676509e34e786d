package com.evlarix.kdxplore.dartviewer.markerfile;

import java.io.File;
import java.util.List;

/**
 * Reports the progress of a {@link LoadMarkerFileTask} as a percentage of the file length,
 * estimated from the fields of the rows read.
 */
public class DefaultMarkerFileProgressTracker implements MarkerFileProgressTracker {

    private final LoadMarkerFileTask task;

    private long fileLength;

    private long bytesRead;

    private int oldPercent;

    public DefaultMarkerFileProgressTracker(LoadMarkerFileTask task) {
        this.task = task;
    }

    @Override
    public void initialise(File file) {
        fileLength = file.length();
        bytesRead = 0;
        oldPercent = 0;
        task.backgroundRunner.setProgressRange(0, 100);
    }

    @Override
    public boolean accumulateRow(List<String> fields) {
        // Each field counts its length plus a separator, and one more for the line end.
        bytesRead += 1;
        for (String s : fields) {
            bytesRead += s.length() + 1;
        }
        // An estimate only, as characters stand in for bytes. Fields "ab" and "c" add 1 + 3 + 2 =
        // 6, which is 6% of a 100-byte file.
        int percent = (int) (bytesRead * 100.0 / fileLength);
        // Only increases are sent, which limits the number of progress updates.
        if (percent > oldPercent) {
            oldPercent = percent;
            task.backgroundRunner.setProgressValue(percent);
        }
        // Returning false tells the reader to stop once a cancel has been requested.
        return !task.backgroundRunner.isCancelRequested();
    }
}
