/*
 * Picks the single reader that can handle a file and loads the file with it on a background task.
 * readMarkerFile checks the path, probes three readers with isSupportedFormat, drops TableReader
 * when another reader also accepts the file, and requires exactly one reader to remain.
 * LoadMarkerFileTask then calls that reader's read with a tracker that turns the rows consumed
 * into a percentage on the runner. It forwards completion, cancellation and errors to the supplied
 * callbacks.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.privozo.util.BackgroundRunner;
import net.privozo.util.BackgroundTask;

public class MarkerFileLoader {
	
	static public class LoadMarkerFileTask extends BackgroundTask<MarkerFile,Void> {
		
	    /**
	     * Reports progress from 0 to 100 as a share of the file length. backgroundRunner is read
	     * only when a method is called, after the constructor has set it, even though this
	     * initialiser runs before the constructor body.
	     */
	    MarkerFile.ProgressTracker tracker = new MarkerFile.ProgressTracker() {
	    	long fileLength;
	    	long bytesRead = 0;
	    	int oldPercent = 0;
	    	
	    	
			@Override
			public void initialise(File file) {
				this.fileLength = file.length();
				this.oldPercent = 0;
				backgroundRunner.setProgressRange(0,100);
			}
			@Override
			public boolean accumulate(String[] columns) {
				bytesRead += countBytes(columns);
				// For example, with a fileLength of 2000 and bytesRead of 150 the percent is 7.5,
				// truncated to 7; only rises are pushed to the runner.
				int percent = (int)(bytesRead * 100.0 / fileLength);
				if (percent > oldPercent) {
					oldPercent = percent;
					backgroundRunner.setProgressValue(percent);
				}
				
				// Returns false once cancellation has been requested.
				return !backgroundRunner.isCancelRequested();
			}
		};
		
		private String appTitle;
		private File file;

		private final Window owner;
		private final Consumer<CancellationException> onCancel;
		private final Consumer<Throwable> onException;
		private final Consumer<MarkerFile> onTaskComplete;
		private final MarkerFileReader markerFileReader;
		private final BackgroundRunner backgroundRunner;
		
		public LoadMarkerFileTask(String appTitle, File file, Window owner, MarkerFileReader markerFileReader,
				Consumer<CancellationException> onCancel,
				Consumer<Throwable> onException,
				Consumer<MarkerFile> onTaskComplete,
				BackgroundRunner backgroundRunner
		) {
			super("Loading " + file.getName(), true);
			this.appTitle = appTitle;
			this.file = file;
			
			this.onCancel = onCancel;
			this.onException = onException;
			this.onTaskComplete = onTaskComplete;
			this.backgroundRunner = backgroundRunner;
			this.markerFileReader = markerFileReader;
			this.owner = owner;
		}
		
		@Override
		public MarkerFile generateResult(Consumer<Void> notifier) throws Exception {
			// Resets progress and records the file length before reading starts.
			tracker.initialise(file);
			return markerFileReader.read(appTitle, owner, file, tracker, backgroundRunner);
		}

		public void onException(Throwable t) {
			onException.accept(t);
		}
		
		public void onCancel(CancellationException ce) {
			onCancel.accept(ce);
		}

		@Override
		public void onTaskComplete(MarkerFile markerFile) {
			onTaskComplete.accept(markerFile);
		}
	}

	public static void readMarkerFile(
			String appTitle,
			File file,
			Window owner,
			BackgroundRunner backgroundRunner,
			Consumer<CancellationException> onCancel,
			Consumer<Throwable> onException,
			Consumer<MarkerFile> onSuccess) throws BadMarkerFileException {

		@SuppressWarnings("serial")
		Set<MarkerFileReader> fileReaders = new HashSet<MarkerFileReader>() {{
			add(new DartReportMarkerFileReader());
			add(new HapmapMarkerFileReader());
			add(new TableReader());
		}};

		
		// A missing path or a directory fails with an unchecked exception rather than
		// BadMarkerFileException.
		if (file.exists()) {
			if(file.isFile()) {
				// The lambda cannot throw a checked exception, so a FileNotFoundException is
				// wrapped in a RuntimeException.
				List<MarkerFileReader> supportedMakerFileReaders = fileReaders.stream().filter(e -> {
					try {
						return e.isSupportedFormat(file);
					} catch (FileNotFoundException e1) {
						throw new RuntimeException(e1);
					}
				}).collect(Collectors.toList());
				
				// TableReader acts as a fallback and is kept only when no other reader accepts the
				// file.
				if(supportedMakerFileReaders.size() > 1) {
					// Remove TableReader from choices
					supportedMakerFileReaders = supportedMakerFileReaders.stream()
							.filter(e -> !(e instanceof TableReader))
							.collect(Collectors.toList());
				}
				
				// Both zero and several remaining readers are rejected with
				// BadMarkerFileException; several remain when two specific formats both accept the
				// file.
				if(supportedMakerFileReaders.isEmpty()) {
					throw new BadMarkerFileException("File format not supported");
				}
			
				if(supportedMakerFileReaders.size() > 1) {
					throw new BadMarkerFileException("Could not determine format of this file");
				}
				
				LoadMarkerFileTask task = new LoadMarkerFileTask(appTitle, file, owner, supportedMakerFileReaders.iterator().next(),
						onCancel, onException, onSuccess, 
						backgroundRunner);
				
				// Returns once the task is handed to the runner; the task forwards its result to
				// onSuccess and its failures to onCancel or onException.
				backgroundRunner.runBackgroundTask(task );
			}
			else {
				throw new RuntimeException(file.getName() + " is not a file");
			}
		}
		else {
			throw new RuntimeException(new FileNotFoundException(file.getName()));
		}
	}
}
