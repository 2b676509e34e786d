/*
 * Loads a BrAPI variant set as a background task: generateResult hands all fetching and parsing to
 * the VariantSetReader, passing it an inner progress tracker that forwards label, range and step
 * updates to the shared BackgroundRunner. Each accumulate step advances the runner's progress
 * value and reports whether a cancel has been requested, so the reader can both show progress and
 * notice cancellation through one object. The completion, cancellation and exception hooks each
 * forward to a Consumer supplied at construction, leaving the handling of each outcome to the
 * caller.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.brapi.v1.BrapiClient;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.VariantSet;

import java.awt.Window;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import net.privozo.util.BackgroundRunner;
import net.privozo.util.BackgroundTask;

public class LoadBrapiVariantSetTask extends BackgroundTask<MarkerData<?,?>,Void>
{
    /**
     * This anonymous tracker reads backgroundRunner only when its methods are called, which is why
     * it works even though that field is assigned in the constructor after this initializer has
     * run.
     */
    IntegerProgressTracker tracker = new IntegerProgressTracker() {
        int count;
        int total;

        @Override
        public boolean accumulate() {
            // Progress is one-based per step: after initialise(3), the third accumulate sets the
            // value to 3, filling the range 0 to 3.
            count += 1;
            backgroundRunner.setProgressValue(count);
            // Returns false as soon as a cancel has been requested on the runner, and true
            // otherwise.
            return ! backgroundRunner.isCancelRequested();
        }
        @Override
        public void setLabel(String s) {
            backgroundRunner.setProgressString(s);

        }
        @Override
        public void initialise(int total) {
            // Resets the count so that a second initialise restarts progress from zero instead of
            // continuing from the last step.
            this.count = 0;
            this.total = total;
            backgroundRunner.setProgressRange(0, total);
        }
    };

    private final Window owner;
    private final BrapiClient brapiClient;
    private final Consumer<CancellationException> onCancel;
    private final Consumer<Throwable> onException;
    private final Consumer<MarkerData<?, ?>> onTaskComplete;
    private final BackgroundRunner backgroundRunner;
    private final VariantSet studyInfo;
    private final VariantSetReader variantSetReader;
    private String appTitle;

    /**
     * Return to caller a marker data object.
     * @param onException - called when exception is thrown, e.g. IOExceptions
     * @param onCancel - called when background task is cancelled
     * @param onTaskComplete - called when task has generated the marker data.
     */
    public LoadBrapiVariantSetTask(String appTitle,
    							BrapiClient brapiClient,
    							VariantSet variantSet,
    							VariantSetReader variantSetReader,
                                Window owner,
                                Consumer<CancellationException> onCancel,
                                Consumer<Throwable> onException,
                                Consumer<MarkerData<?,?>> onTaskComplete,
                                BackgroundRunner backgroundRunner)
    {
        // The task title is built from the study name, so variantSet must be non-null at
        // construction.
        super("Loading " + variantSet.getStudyName(), true);
        this.appTitle = appTitle;
        this.brapiClient = brapiClient;
        this.studyInfo = variantSet;
        this.onCancel = onCancel;
        this.onException = onException;
        this.onTaskComplete = onTaskComplete;
        this.backgroundRunner = backgroundRunner;
        this.owner = owner;
        this.variantSetReader = variantSetReader;
    }

    /**
     * Read the marker data
     */
    @Override
    public MarkerData<?,?> generateResult(Consumer<Void> intermediateResults) throws Exception
    {
        // The tracker and runner are passed on so the reader can report progress and check for
        // cancellation while it loads.
        return variantSetReader.read(
                appTitle,
                owner,
                brapiClient,
                studyInfo,
                tracker,
                backgroundRunner);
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
