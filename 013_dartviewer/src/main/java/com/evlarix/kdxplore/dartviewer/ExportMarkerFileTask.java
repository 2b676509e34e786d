/*
 * Writes the filtered marker data to a file on a background thread, then reports the outcome in a
 * dialog. generateResult opens a PrintStream on the target file and passes it to
 * MarkerData.exportTo with the sort data and a progress tracker. It packs the returned counts into
 * ExportMarkerFileResults, and any failure is shown in an error box and yields null.
 * onTaskComplete ignores null; otherwise it shows how many markers and samples each filter
 * excluded, then lets the user dismiss the dialog, open the file in the desktop's default
 * application, or pass it to the reopen callback.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.markerfile.FileMarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.IntegerProgressTracker;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.RecalculationSummary;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.sample.SortData;
import com.evlarix.util.MsgBox;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Objects;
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

public class ExportMarkerFileTask 
	extends BackgroundTask<ExportMarkerFileTask.ExportMarkerFileResults, Void>
{

	protected static final boolean DEBUG_EXCLUDE_FILTER = false;

	/**
	 * Carries the export outcome from generateResult to onTaskComplete; each bag counts, per
	 * filter, how many markers or samples that filter excluded.
	 */
	static class ExportMarkerFileResults {

		final Bag<MetaDataFilter> markersExcludedByBag;
		final Bag<MetaDataFilter> samplesExcludedByBag;
		final Integer markersOutput;
		final Integer samplesOutput;
		final RecalculationSummary recalculationSummary;

		public ExportMarkerFileResults(
				Bag<MetaDataFilter> markersExcludedByBag,
				Bag<MetaDataFilter> samplesExcludedByBag, Integer markersOutput,
				Integer samplesOutput, RecalculationSummary recalculationSummary) {
			this.markersExcludedByBag = markersExcludedByBag;
			this.samplesExcludedByBag = samplesExcludedByBag;
			this.markersOutput = markersOutput;
			this.samplesOutput = samplesOutput;
			this.recalculationSummary = recalculationSummary;
		}
	}

	private final MarkerData markerData;
	private final File exportedFile;
	private final Frame parentComponent;
	private final BackgroundRunner backgroundRunner;
	private final SortData sortData;
	/**
	 * Receives the exported file when the user picks the third dialog option.
	 */
	private final Consumer<File> reopenAction;

	public ExportMarkerFileTask(MarkerData markerData,
			SortData sortData,
			File tmpout, 
			Frame parentComponent,
			BackgroundRunner backgroundRunner, 
			Consumer<File> reopenAction) {
		super("Exporting filtered report as '"+tmpout.getName()+"'", true);
		this.markerData = markerData;
		this.sortData = sortData;
		this.exportedFile = tmpout;
		this.parentComponent = parentComponent;
		this.backgroundRunner = backgroundRunner;
		this.reopenAction = reopenAction;
	}

	@Override
	public void onException(Throwable error) {
	}

	@Override
	public ExportMarkerFileResults generateResult(Consumer<Void> progress) throws Exception {

		ExportMarkerFileResults exportMarkerFileResults = null;

		{			
			PrintStream ps = null;
			try {
				ps = new PrintStream(exportedFile);

				// Connects exportTo's progress calls to the runner. initialise sets the bar range
				// to 0..total and resets the count, and each accumulate advances it by one, so
				// with a total of 200, fifty calls show 50 of 200. accumulate returns false once
				// cancellation is requested, which lets the export stop early.
				IntegerProgressTracker tracker = new IntegerProgressTracker() {
					int current;
					@Override
					public void initialise(int total) {
						backgroundRunner.setProgressRange(0, total);
						current = 0;
					}

					@Override
					public boolean accumulate() {
						++current;
						backgroundRunner.setProgressValue(current);
						return ! backgroundRunner.isCancelRequested();
					}

					@Override
					public void setLabel(String label) {
						backgroundRunner.setProgressString(label);
					}
				};
				FileMarkerData.ExportResults exportResults = markerData.exportTo(ps, sortData, tracker);
				
				Integer markersOutput = exportResults.markersOutput;
				Integer samplesOutput = exportResults.samplesOutput;

				// Taken together, these conditions hold only when both counts are zero; the
				// written file is then deleted and a warning shown, but a result is still
				// returned, so the summary dialog still appears.
				if ((markersOutput.intValue() >= 0 || samplesOutput.intValue() >= 0)
						&& markersOutput==0 && samplesOutput==0) {
					exportedFile.delete();
					MsgBox.warn(parentComponent, "All records were excluded by the filter conditions", "Export Data");
				}

				// exportResults itself is passed as the recalculation summary, so ExportResults is
				// a RecalculationSummary.
				exportMarkerFileResults = new ExportMarkerFileResults(
						exportResults.markersExcludedByBag,
						exportResults.samplesExcludedByBag,
						markersOutput,
						samplesOutput,
						exportResults);
			}
			catch (BadRecalculationException e1) {
				// The title names the meta data and the marker whose recalculation failed;
				// returning null makes onTaskComplete show nothing.
				String title = "Failed to write report: Error recalcating meta data "+e1.metaName+" for marker "+e1.marker;
				MsgBox.error(parentComponent, new Exception(title, e1), title);
				return exportMarkerFileResults;
			}
			catch (Exception e1) {
				// Any other failure, including a file that cannot be created, gets a generic error
				// box and the same null result.
				MsgBox.error(parentComponent, e1, "Error exporting data");
				return exportMarkerFileResults;
			}
			finally {
				// Runs on every path, including the early returns above, so an opened stream is
				// always closed.
				if (ps != null) {
					ps.close();
				}
			}
		}

		return exportMarkerFileResults;
	}

	@Override
	public void onTaskComplete(ExportMarkerFileResults results) {
		if (results == null) {
			return;
		}

		{
			JPanel panel = new JPanel();
			GBH gbh = new GBH(panel, 2,2,2,2);

			int y = 0;
			gbh.add(0,y, 1,1, GBH.HORZ, 1,1,GBH.CENTER, "Created: " + exportedFile.getPath()); ++y;
			
			Bag<MetaDataFilter> markersExcludedByBag = results.markersExcludedByBag;
			Bag<MetaDataFilter> samplesExcludedByBag = results.samplesExcludedByBag;
			Integer markersOutput = results.markersOutput;
			Integer samplesOutput = results.samplesOutput;
			
			// Sums the counts of every distinct filter in the bag to give total exclusions; a bag
			// holding filter A three times and B twice gives 5. The sample total below is built
			// the same way.
			Integer nMarkersExcluded = markersExcludedByBag.uniqueSet().stream()
					.map(i -> markersExcludedByBag.getCount(i)).collect(Collectors.summingInt(Integer::intValue));

			Integer nSamplesExcluded = samplesExcludedByBag.uniqueSet().stream()
					.map(i -> samplesExcludedByBag.getCount(i)).collect(Collectors.summingInt(Integer::intValue));

			if (nMarkersExcluded>0 || nSamplesExcluded > 0) {
				gbh.add(0,y, 0,1, GBH.HORZ, 2,1,GBH.CENTER, "Recalculation Summary:"); ++y;
			}

			if (nMarkersExcluded>0) {
				gbh.add(0,y, 2,1, GBH.HORZ, 1,1,GBH.CENTER, markersOutput+" markers have been outputted ( "+nMarkersExcluded+" excluded )."); ++y;
				// Shows one line per marker filter with a nonzero count, in sortData's filter
				// order; other filters map to null and are dropped. %3d pads the count to three
				// columns after two spaces, so a count of 7 reads "    7 by " followed by the
				// description.
				gbh.add(0,y, 2,1, GBH.BOTH, 1,1,GBH.CENTER, new JScrollPane(new JList<>( 
						sortData.getMarkerFilters().stream().map(f -> markersExcludedByBag.getCount(f) > 0 ?
								String.format("  %3d by %s", markersExcludedByBag.getCount(f), f.getDescription("(", ")")) : null )
								.filter(Objects::nonNull).toArray(String[]::new))));
				++y;
			}

			// An empty label used as a spacer between the marker and sample sections.
			gbh.add(0,y, 2,1, GBH.HORZ, 1,1,GBH.CENTER, ""); ++y;

			if (nSamplesExcluded>0) {
				gbh.add(0,y, 2,1, GBH.HORZ, 1,1,GBH.CENTER, samplesOutput+" samples have been outputted ( "+nSamplesExcluded+" excluded )."); ++y;
				gbh.add(0,y, 2,1, GBH.BOTH, 1,1,GBH.CENTER, new JScrollPane(new JList<>( 
						sortData.getSampleFilters().stream().map(f -> samplesExcludedByBag.getCount(f) > 0 ?
								String.format("  %3d by %s", samplesExcludedByBag.getCount(f), f.getDescription("(", ")")) : null )
								.filter(Objects::nonNull).toArray(String[]::new))));
				++y;
			}
			
			// Option index 0 is "OK", 1 is "Open in system" and 2 opens the file in this viewer.
			// Closing the dialog gives CLOSED_OPTION (-1), which matches no case.
			int result = JOptionPane.showOptionDialog(null, panel, "File Saved", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, new String[] { "OK", "Open in system", "Open in DartView" }, null);

			switch (result) {
			case 1:
				try {
					// Opens the file in the platform's associated application; an IOException is
					// rethrown unchecked.
					Desktop.getDesktop().open(exportedFile);
				} catch (IOException e1) {
					throw new RuntimeException(e1);
				}
				break;
			case JOptionPane.OK_OPTION:
				//noop
				break;
			case 2:
				reopenAction.accept(exportedFile);
				break;
			}

		}
	}
}
