/*
 * Reads the top of a tab-separated Hapmap marker file up to and including its header line,
 * collecting sample metadata from leading comment lines and marker metadata names from the header.
 * Callers construct it, which opens the file, then call readHeadingsForDialog once; afterwards the
 * reader sits at the first data row. Sample values, their row labels and the padding before the
 * sample columns are gathered row by row in parallel lists.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Used to store information about the file being parsed.
 *
 */
class ReadInfo {
	private final HapmapMarkerFileReader HapmapParser;

	private static final char TAB_CHAR = '\t';
	private static final String COMMENT_START = "#";

	public final File file;
	public final MarkerFileProgressTracker tracker;

	
	public CSVReader reader;
	public final List<String[]> markersParsed;

	/**
	 * Counts every line read, including skipped comments, for use in error messages.
	 */
	int lineNumber = 0;
	/**
	 * This stays null until a labelled comment line or the header line fixes where the sample
	 * columns begin.
	 */
	Integer firstSampleColumnIndex;
	List<Pair<String,List<String>>> markerMetaData = null;
	List<String> metaLine = null;

	List<List<String>> sampleDataValues = new ArrayList<>();

	List<String> sampleDataHeaders = new ArrayList<>();

	private int sampleCount;

	int nFirstLineColumns;
	private int sampleMetaDataHeaderColumn;

	private final List<List<String>> padding;

	public ReadInfo(HapmapMarkerFileReader hapmapMarkerFileReader, File file, MarkerFileProgressTracker progressTracker) 
			throws FileNotFoundException 
	{
		this.markersParsed = new ArrayList<String[]>();
		this.padding = new ArrayList<List<String>>();
		HapmapParser = hapmapMarkerFileReader;
		this.file = file;
		this.tracker = progressTracker;
		reader = new CSVReader(new FileReader(this.file), TAB_CHAR);
	}
	
	public void readHeadingsForDialog() throws Exception 
	{
		String[] lineFields;
		while (null != (lineFields = reader.readNext())) 
		{
			lineNumber += 1;
	        if (tracker != null)
	        	tracker.accumulateRow(lineFields);
			
			// Header fields are lower-cased and matched one by one against the eleven patterns;
			// for example, rs# fits the first and strand fits the fifth. A header with fewer than
			// eleven fields throws ArrayIndexOutOfBoundsException.
			if (!lineFields[0].trim().startsWith(COMMENT_START)) {
				// not a comment: must be the Hapmap header line, else format error
				List<String> expectedHapmapMarkerMetaHeaderRegex = 
						Arrays.asList(
								"marker_name|.*rs.*",
								".*alleles.*",
								".*chr.*",
								".*pos.*",
								".*st.*and.*",
								".*assembly[#]*.*",
								".*center.*",
								".*protlsid.*",
								".*assaylsid.*",
								".*panellsid.*",
								".*code.*"
								
								);

				String[] lineFieldsF = lineFields;
				List<String> unexpectedFields = IntStream.range(0, expectedHapmapMarkerMetaHeaderRegex.size())
				 	.filter(i -> 
						!Pattern.matches(
								expectedHapmapMarkerMetaHeaderRegex.get(i), 
								lineFieldsF[i].toLowerCase())
						)
					.mapToObj(i -> lineFieldsF[i])
					.collect(Collectors.toList());
				if (!unexpectedFields.isEmpty()) {
					throw new IOException( );
				}
				
				// Sample columns follow the eleven fixed marker columns, overriding any position
				// taken from earlier comments.
				sampleMetaDataHeaderColumn = expectedHapmapMarkerMetaHeaderRegex.size();
				firstSampleColumnIndex = expectedHapmapMarkerMetaHeaderRegex.size();
				sampleCount = lineFields.length - firstSampleColumnIndex;
			}
			else {
				// is comment
				if (firstSampleColumnIndex == null) {
					// is comment and null firstSampleColumnIndex
					// extract column label for sampleMetaData
					for (int i=1; i<lineFields.length; ++i) {
						// The first non-blank cell after column 0 is the label; for example, the
						// fields #, blank, plate, A, B give label column 2, samples from column 3,
						// and sampleCount 2.
						String s = lineFields[i];
						if (!s.trim().isEmpty()) {
							sampleMetaDataHeaderColumn = i;
							firstSampleColumnIndex = i+1;
							break;
						}
					}
					// A comment with no label is skipped entirely, which bypasses the column-count
					// check and records nothing.
					if (firstSampleColumnIndex == null || firstSampleColumnIndex == 0) 
						continue; // nothing in markerMetaData
					sampleCount = lineFields.length - firstSampleColumnIndex;
				}
			}
			
			// all lines must have the same number of columns as the first
			if (nFirstLineColumns <= 0) {
				// The first line that reaches this point sets the width every later line must
				// match.
				nFirstLineColumns = lineFields.length;
			}
			else {
				if (nFirstLineColumns != lineFields.length) {
					// Cannot support changing number of columns between lines
					throw new IOException(
							"Line#" + lineNumber 
							+ " only has " + lineFields.length
							+ " columns and should have " + nFirstLineColumns);
				}
			}
			
			List<String> tempSampleLine = 
					new ArrayList<String>(sampleCount);
			
			for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
				tempSampleLine.add(lineFields[firstSampleColumnIndex + sampleIndex]);
			}
			
			// Comment rows add their label and keep the cells before the sample columns as
			// padding.
			if (lineFields[0].trim().startsWith(COMMENT_START)) {
				sampleDataValues.add(tempSampleLine);
				sampleDataHeaders.add(lineFields[sampleMetaDataHeaderColumn]);
				String[] lineFieldsF = lineFields;
				padding.add(IntStream.range(0, firstSampleColumnIndex)
						.mapToObj(i -> lineFieldsF[i])
						.collect(Collectors.toList()));
				
			}
			else {
				// Each marker metadata name gets an empty value list, while metaLine keeps every
				// header cell, sample names included.
				markerMetaData = new ArrayList<>(firstSampleColumnIndex);					
				metaLine = new ArrayList<String>(lineFields.length);
				for (int column = 0; column < nFirstLineColumns; column++) {
					String metadataName = lineFields[column];
					if (column < firstSampleColumnIndex) 
						markerMetaData.add(Pair.of(metadataName, new ArrayList<>()));
					
					metaLine.add(metadataName);
				}

				sampleDataValues.add(tempSampleLine);
				// The header's sample names become the last sample row, under a fixed label.
				sampleDataHeaders.add("Sample Identifier");

				// finished reading first line
				break;
			}
		}
	}
	
	public List<List<String>> getSampleDataParsed() {
		return sampleDataValues;
	}

	public List<List<String>> getPadding() {
		return padding;
	}
	
}
