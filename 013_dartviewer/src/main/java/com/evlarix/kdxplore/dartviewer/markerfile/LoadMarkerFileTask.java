/*
 * Loads marker data from a local file as a background task: generateResult first initialises a
 * marker-file progress tracker for that file, then hands the file's name and absolute parent
 * folder to the MarkerDataReader. The completion, cancellation and exception hooks each forward to
 * a Consumer supplied at construction, leaving the handling of each outcome to the caller.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import net.privozo.util.BackgroundRunner;
import net.privozo.util.BackgroundTask;

public class LoadMarkerFileTask extends BackgroundTask<MarkerData<?,?>,Void>
{
    /**
     * Created from this task during field initialisation; it is pointed at the file only when
     * generateResult calls initialise.
     */
    MarkerFileProgressTracker tracker = new DefaultMarkerFileProgressTracker(this);

    final BackgroundRunner backgroundRunner;

    private final Window owner;

    private File file;

    private final Consumer<CancellationException> onCancel;

    private final Consumer<Throwable> onException;

    private final Consumer<MarkerData<?,?>> onTaskComplete;

    private final MarkerDataReader markerFileReader;


    /**
     * Return to caller a marker data object.
     * @param file
     * @param onException - called when exception is thrown, e.g. IOExceptions
     * @param onCancel - called when background task is cancelled
     * @param onTaskComplete - called when task has generated the marker data.
     */
    public LoadMarkerFileTask(String appTitle, File file,
                                Window owner,
                                MarkerDataReader markerFileReader,
                                Consumer<CancellationException> onCancel,
                                Consumer<Throwable> onException,
                                Consumer<MarkerData<?,?>> onTaskComplete,
                                BackgroundRunner backgroundRunner)
    {
        // file must be non-null, since its name forms the task title.
        super("Loading " + file.getName(), true);
        this.file = file;
        this.onCancel = onCancel;
        this.onException = onException;
        this.onTaskComplete = onTaskComplete;
        this.backgroundRunner = backgroundRunner;
        this.markerFileReader = markerFileReader;
        this.owner = owner;
    }

    @Override
    public MarkerData<?,?> generateResult(Consumer<Void> intermediateResults) throws Exception
    {
        // Initialising first means the tracker already knows the file before the reader reports
        // any progress.
        tracker.initialise(file);
    	// getAbsoluteFile is taken first so a relative path such as data.csv still yields its
    	// containing folder rather than null from getParentFile.
    	MarkerData<?,?> parsedMarkerData =
    			markerFileReader.read(
        		tracker,
           		backgroundRunner,
                file.getName(),
                file.getAbsoluteFile().getParentFile(),
                owner);

        return parsedMarkerData;
    }

    public void onException(Throwable t)
    {
        onException.accept(t);
    }

    public void onCancel(CancellationException ce)
    {
        onCancel.accept(ce);
    }

    @Override
    public void onTaskComplete(MarkerData<?,?> markerFile) {
        onTaskComplete.accept(markerFile);
    }
}
