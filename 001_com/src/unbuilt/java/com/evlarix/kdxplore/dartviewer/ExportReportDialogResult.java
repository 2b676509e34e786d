/*
 * Carries the export settings gathered by askExport, namely the delimiter text, the marker file's
 * recalculator, the marker and sample sort orders and whether sample labels are included. The
 * constructor stores each argument as given, and each getter returns it unchanged.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.util.OrderTabbedPane;

import java.util.List;

public class ExportReportDialogResult {
	
	private final String delim;
	private final Recalculator<?> recalculator;
	/**
	 * Empty when sorting was off in the dialog; otherwise it holds the chosen orders without the
	 * undefined placeholder.
	 */
	private final List<OrderTabbedPane.SortingOrders> markerSortingOrder;
	private final List<OrderTabbedPane.SortingOrders> sampleSortingOrder;
	private final boolean includeSampleLabels;
	
	public ExportReportDialogResult(
			String delim, 
			Recalculator<?> recalculator,
			List<OrderTabbedPane.SortingOrders> markerSortingOrder, 
			List<OrderTabbedPane.SortingOrders> sampleSortingOrder, 
			boolean includeSampleLabels) {
		this.delim = delim;
		this.recalculator = recalculator;

		// The lists are kept as passed, so callers share them with this object.
		this.markerSortingOrder = markerSortingOrder;
		this.sampleSortingOrder = sampleSortingOrder;
		this.includeSampleLabels = includeSampleLabels;
	}

	public String getDelimiter() {
		return delim;
	}
	
	public Recalculator<?> getRecalculator() {
		return recalculator;
	}

	public List<OrderTabbedPane.SortingOrders> getMarkerSortingOrder() {
		return markerSortingOrder;
	}

	public List<OrderTabbedPane.SortingOrders> getSampleSortingOrder() {
		return sampleSortingOrder;
	}

	public boolean isIncludeSampleLabels() {
		return includeSampleLabels;
	}

}
