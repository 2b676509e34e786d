/*
 * Background task that writes the marker file, shaped by the given sort and filter data, delimiter
 * and recalculator, into a file. It reports progress to the BackgroundRunner and stops early when
 * cancellation is requested. When the task completes, a dialog shows how many markers and samples
 * were written and how many each filter excluded. The dialog then offers to open the file on the
 * desktop or hand it to reopenAction. generateResult catches its own errors, reports them in
 * message boxes and returns null. onTaskComplete then shows nothing.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.RecalculationSummary;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.sample.SortData;
import com.evlarix.util.MsgBox;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.privozo.util.BackgroundRunner;
import net.privozo.util.BackgroundTask;
import net.privozo.util.GBH;

import org.apache.commons.collections4.Bag;

public class ExportMarkerFileTask extends BackgroundTask<ExportMarkerFileTask.ExportMarkerFileResults,Void> {

	protected static final boolean DEBUG_EXCLUDE_FILTER = false;
	
	/**
	 * Results passed to onTaskComplete. Each bag counts, per MetaDataFilter, how many markers or
	 * samples that filter excluded.
	 */
	static class ExportMarkerFileResults {
		
		final Bag<MetaDataFilter> markersExcludedByBag;
		final Bag<MetaDataFilter> samplesExcludedByBag;
		final Integer markersOutput;
		final Integer samplesOutput;
		final RecalculationSummary recalculationSummary;
		public ExportMarkerFileResults(Bag<MetaDataFilter> markersExcludedByBag,
				Bag<MetaDataFilter> samplesExcludedByBag, Integer markersOutput, Integer samplesOutput,RecalculationSummary recalculationSummary) {
			this.markersExcludedByBag = markersExcludedByBag;
			this.samplesExcludedByBag = samplesExcludedByBag;
			this.markersOutput = markersOutput;
			this.samplesOutput = samplesOutput;
			this.recalculationSummary = recalculationSummary;
			
		}
		
		
	}
	
	
	private final String delimiter;
	private final Recalculator<?> recalculator;
	private final MarkerFile markerFile;
	private final File exportedFile;
	private final Frame parentComponent;
	private final BackgroundRunner backgroundRunner;
	private final boolean includeSampleLabels;
	private final SortData sortData;
	private final Consumer<File> reopenAction;
	
	public ExportMarkerFileTask(String delimiter,Recalculator<?> recalculator,
								MarkerFile markerFile, 
								SortData sortData,
								File tmpout, 
								Frame parentComponent,
								BackgroundRunner backgroundRunner,
								boolean includeSampleLabels, Consumer<File> reopenAction) {
		// The task title uses only the file name, not its full path.
		super("Exporting filtered report as '" + tmpout.getName() + "'", true);
		this.delimiter = delimiter;
		this.recalculator = recalculator;
		this.markerFile = markerFile;
		this.sortData = sortData;
		this.exportedFile = tmpout;
		this.parentComponent = parentComponent;
		this.backgroundRunner = backgroundRunner;
		this.includeSampleLabels = includeSampleLabels;
		this.reopenAction = reopenAction;
	}
	
	/**
	 * Does nothing here; generateResult catches Exception itself and reports it through MsgBox.
	 */
	@Override
	public void onException(Throwable t) {
	}

	@Override
	public
	ExportMarkerFileResults generateResult(Consumer<Void> intermediateResults) throws Exception {
		ExportMarkerFileResults exportMarkerFileResults = null;
		PrintStream printStream = null;
		try {
			// Creates or truncates the file. The finally block closes the stream whether or not
			// the export succeeds.
			printStream = new PrintStream(exportedFile);
			// Adapts MarkerFile's progress callbacks to the runner. initialise sets the range 0..n
			// and resets the counter. Each accumulate advances the bar by one and returns false
			// once cancellation is requested. setLabel replaces the progress text.
			MarkerFile.IntegerProgressTracker t = new MarkerFile.IntegerProgressTracker() {
				int current;
				@Override
				public void initialise(int n) {
					backgroundRunner.setProgressRange(0,n);
					current = 0;
				}
				
				@Override
				public boolean accumulate() {
					current += 1;
					backgroundRunner.setProgressValue(current);
					return ! backgroundRunner.isCancelRequested();
				}

				@Override
				public void setLabel(String s) {
					backgroundRunner.setProgressString(s);
				}
				
			};
			MarkerFile.ExportResults exportResults = markerFile.exportTo(printStream, sortData, delimiter, recalculator,t, includeSampleLabels);

			Integer markersOutput = exportResults.markersOutput;
			Integer samplesOutput = exportResults.samplesOutput;
			
			// Negative counts skip this check. The file is deleted only when both counts are zero:
			// markers 0 and samples 5 keeps the file, while 0 and 0 removes it and warns.
			if (markersOutput >= 0 || samplesOutput >= 0) {
				if (markersOutput ==0 && samplesOutput==0) {
					exportedFile.delete();  //  Delete the file since no records were generated.
					MsgBox.warn(parentComponent, "All records were excluded by the filter conditions", "Export Data");
				}
			}
			// exportResults fills the counts and bags and is also passed as the
			// RecalculationSummary.
			exportMarkerFileResults = new ExportMarkerFileResults(exportResults.markersExcludedByBag,exportResults.samplesExcludedByBag,markersOutput, samplesOutput,exportResults);
			
			
		}
		catch (BadRecalculationException e) {
			String title = "Failed to write report: Error recalcating meta data "+e.metaName+" for marker "+e.marker;
			MsgBox.error(parentComponent, new Exception(title,e), title);
		}
		catch (Exception e) {
			MsgBox.error(parentComponent, e, "Error exporting data");
		}
		finally {
			// The stream is still null if its constructor threw, for example when the file could
			// not be created.
			if (printStream != null) {
				printStream.close();
			}
		}
		return exportMarkerFileResults;
	}
	
	@Override
	public void onTaskComplete(ExportMarkerFileResults exportMarkerFileResults) {
		// Null means generateResult caught an error and has already shown it to the user.
		if (exportMarkerFileResults == null) {
			return;
		}
		
		JPanel panel = new JPanel();
		GBH gbh = new GBH(panel, 2, 2, 2, 2);
		int y = 0;
		gbh.add(0, y++, 1,1, GBH.HORZ, 1,1, GBH.CENTER, "Created:");
		

		
		Bag<MetaDataFilter> markersExcludedByBag = exportMarkerFileResults.markersExcludedByBag;
		Bag<MetaDataFilter> samplesExcludedByBag = exportMarkerFileResults.samplesExcludedByBag;
		Integer markersOutput = exportMarkerFileResults.markersOutput;
		Integer samplesOutput = exportMarkerFileResults.samplesOutput;
		
		
		// The total excluded is the sum of every filter's count in the bag. For example, counts 3
		// and 2 give 5.
		Integer nMarkersExcluded = markersExcludedByBag.uniqueSet().stream()
                .map(i -> markersExcludedByBag.getCount(i))
                .collect(Collectors.summingInt(Integer::intValue));
		
		Integer nSamplesExcluded = samplesExcludedByBag.uniqueSet().stream()
                .map(i -> samplesExcludedByBag.getCount(i))
                .collect(Collectors.summingInt(Integer::intValue));
		
		
		// The heading appears only if at least one filter excluded something.
		if (nMarkersExcluded > 0 || nSamplesExcluded > 0) {
			gbh.add(0, y++, 0,1, GBH.HORZ, 2,1,GBH.CENTER, "Recalculation Summary:");
		}
		
		if (nMarkersExcluded > 0) {
			
			gbh.add(0, y++, 2,1, GBH.HORZ, 1,1, GBH.CENTER, ((markersOutput + " markers have been outputted ( "+nMarkersExcluded+" excluded ).")));
			
			List<String> counts = new ArrayList<>();
			// Lines follow the order of sortData's marker filters. Filters that excluded nothing
			// are skipped, and each count is padded to three characters.
			for (MetaDataFilter f : sortData.getMarkerFilters()) {
				int n = markersExcludedByBag.getCount(f);
				if (n > 0) {
					String m = String.format("  %3d by %s", n, f.getDescription("(",")"));
					counts.add(m);
				}
			}
			
			gbh.add(0, y++, 2,1, GBH.BOTH, 1,1, GBH.CENTER, 
					new JScrollPane(new JList<String>(counts.toArray(new String[counts.size()])) )						
					);
						
		}
		// Empty row separating the marker section from the sample section.
		gbh.add(0, y++, 2,1, GBH.HORZ, 1,1, GBH.CENTER, "");
		
		if (nSamplesExcluded > 0) {
			
			gbh.add(0, y++, 2,1, GBH.HORZ, 1,1, GBH.CENTER, ((samplesOutput + " samples have been outputted ( "+nSamplesExcluded+" excluded ).")));
			
			List<String> counts = new ArrayList<>();
			// Same listing as for markers, driven by the sample filters and the sample bag.
			for (MetaDataFilter f : sortData.getSampleFilters()) {
				int n = samplesExcludedByBag.getCount(f);
				if (n > 0) {
					String m = String.format("  %3d by %s", n, f.getDescription("(",")"));
					counts.add(m);
				}
			}
			
			gbh.add(0, y++, 2,1, GBH.BOTH, 1,1, GBH.CENTER, 
					new JScrollPane(new JList<String>(counts.toArray(new String[counts.size()])) )						
					);
						
		}

		String btnOK = "OK";
		String btnOpen = "Open";
		String btnReOpen="Re-open in "+DArTView.getAppTitle();

		// The returned index follows the button array: 0 OK, 1 Open, 2 Re-open. Closing the dialog
		// returns -1, which, like OK, does nothing.
		int result = JOptionPane.showOptionDialog(null, panel, "File Saved",
		        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
		        null, new String[] { btnOK, btnOpen, btnReOpen }, null);
				
		switch (result) {
		case 1:
			try {
				Desktop.getDesktop().open(exportedFile);
			} catch (IOException e) {
				// A failure to open the file with the desktop application is rethrown as an
				// unchecked exception.
				throw new RuntimeException(e);
			}
			break;
		
		case 2:
			reopenAction.accept(exportedFile);
			break;
		}
	}

}
