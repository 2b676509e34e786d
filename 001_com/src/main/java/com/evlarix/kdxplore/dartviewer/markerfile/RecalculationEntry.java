/*
 * Describes one row of the recalculation summary CSV named by the annotation: which dimension a
 * metadata column belongs to, the column's name, and what recalculation did with it.
 * RecalculationSummary.createRecords builds these rows.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.datatables.table.elements.CsvFilename;
import com.evlarix.datatables.table.elements.CsvHeading;

@CsvFilename("RecalculationSummary.csv")
public class RecalculationEntry implements Comparable<RecalculationEntry>{

	/**
	 * Dimension values; RecalculationSummary.createRecords puts one of these two into the
	 * dimension field.
	 */
	public static final String SAMPLE = "Sample";
	public static final String MARKER = "Marker";

	public static final String RECALCULATION_SUMMARY = "Recalculation Action";
	public static final String META_DATA = "Meta Data";
	public static final String DIMENSION = "Dimension";

	public static final String MARKER_META_DATA = "Marker Meta Data";
	public static final String SAMPLE_META_DATA = "Sample Meta Data";

	/**
	 * Each annotation ties a field to the CSV column heading given by one of the constants above.
	 */
	@CsvHeading(DIMENSION)
	private final String dimension;
	@CsvHeading(META_DATA)
	private final String metaDataName;
	@CsvHeading(RECALCULATION_SUMMARY)
	private final String recalculationSummary;

	public RecalculationEntry(String dimension, String metaDataName, String recalculationSummary) {
		super();
		this.dimension = dimension;
		this.metaDataName = metaDataName;
		this.recalculationSummary = recalculationSummary;
	}

	@Override
	public int compareTo(RecalculationEntry o) {
		return 0;
	}
}
