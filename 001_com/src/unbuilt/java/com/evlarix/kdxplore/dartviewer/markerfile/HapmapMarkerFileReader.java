/*
 * Reads a tab-separated Hapmap genotype file. isSupportedFormat parses only the heading lines and
 * reports whether that succeeded. read parses them, builds a FileSpecification, and hands the
 * still-open reader to a OneRowMarkerFile. ReadInfo holds all parse state, and
 * readHeadingsForDialog must run first because getFileSpecification and readUsing consume its
 * parallel sampleDataHeaders and sampleDataValues lists. Each '#' line becomes one sample metadata
 * row. The first other line must begin with the eleven fixed Hapmap header columns and supplies
 * the marker metadata names and the sample identifiers.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.kdxplore.dartviewer.InvalidDataException;
import com.evlarix.kdxplore.dartviewer.OneRowMarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.format.FormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.HapmapFormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.ListRegex;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.CodomGobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.DomGobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.GobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.SsrGobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.TwoLetterGobiiRecalculator;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.CallValueMapper;
import com.evlarix.kdxplore.dartviewer.samples.FileSpecification;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.util.Pair;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.privozo.util.BackgroundRunner;

/**
 * A Hapmap marker file reader.
 * 
 * <p>Key points:<p>
 * <p>A Hapmap file is a tab-delimited file.</p>
 * <p>Lines starting with '#' hold sample metadata; the first other line holds the
 * marker metadata headers followed by the sample identifiers.</p>
 * <p>Every line must have the same number of columns.</p>
 *
 */
public class HapmapMarkerFileReader implements MarkerFileReader {

	/**
	 * Candidate recalculators, in the order the recalculator provider tries them. The first whose
	 * isValuesValid accepts a value list wins, so an earlier entry shadows any later one that
	 * would also accept it.
	 */
	public static final List<GobiiRecalculator> RECALCULATORS = Arrays.asList(
			new TwoLetterGobiiRecalculator(),
			new DomGobiiRecalculator(),
			new CodomGobiiRecalculator(),
			new SsrGobiiRecalculator());
	
	/**
	 * Mutable parse state for one file, filled by readHeadingsForDialog and then read by
	 * getFileSpecification, readUsing and createOneRow.
	 */
	private class ReadInfo {
    	private static final char TAB_CHAR = '\t';
		private static final String COMMENT_START = "#";
    	
    	public final File file;
    	public final MarkerFile.ProgressTracker tracker;
    	
    	/**
    	 * Opened by the constructor. isSupportedFormat closes it, while read leaves it open and
    	 * passes it on, positioned just after the header line.
    	 */
    	public CSVReader reader;
    	public final List<String[]> markersParsed;
    	
    	/**
    	 * Counts every line read so far, including '#' lines skipped for lacking a label cell, so
    	 * the column error message reports the 1-based file line.
    	 */
    	int lineNumber;
    	
    	// AKA the markers section of the file
    	Integer firstSampleColumnIndex;
    	/**
    	 * One pair per marker metadata column, named from the header line and given an empty value
    	 * list; it stays null until the header line is read.
    	 */
    	List<Pair<String,List<String>>> markerMetaData;
    	/**
    	 * Every cell of the header line: the metadata names followed by the sample identifiers.
    	 */
    	List<String> metaLine;
    	
    	// AKA the sample section of the file
    	List<List<String>> sampleDataValues;
    	/**
    	 * Parallel to sampleDataValues, so entry i labels value row i; the header line adds
    	 * "Sample Identifier" last.
    	 */
    	List<String> sampleDataHeaders;
    	
    	/**
    	 * Number of sample cells per line, counted from firstSampleColumnIndex to the end of the
    	 * line.
    	 */
    	private int sampleCount;
    	/**
    	 * Column count of the first kept line. Zero means it is not set yet, and every later kept
    	 * line must match it.
    	 */
    	private int nFirstLineColumns;
    	/**
    	 * Column that holds the label of each '#' line, fixed by the first labelled '#' line.
    	 */
    	private int sampleMetaDataHeaderColumn;
    	/**
    	 * For each stored '#' line, its cells before the first sample column, in file order.
    	 */
    	private final List<List<String>> padding;

    	/**
    	 * Opens the file at once, so a missing file fails here with FileNotFoundException before
    	 * any line is read.
    	 */
    	public ReadInfo(File f, MarkerFile.ProgressTracker pt) throws FileNotFoundException {
    		this.lineNumber = 0;
			this.markerMetaData = null;
			this.metaLine = null;
			this.sampleDataValues = new ArrayList<>();
			this.sampleDataHeaders = new ArrayList<>();
			this.markersParsed = new ArrayList<>();
			this.padding = new ArrayList<>();
			this.file = f;
			this.tracker = pt;
			this.reader = new CSVReader(new FileReader(file), TAB_CHAR);
    	}
    	
    	/**
    	 * Reads lines up to and including the first line whose first cell does not start with '#',
    	 * leaving the reader just past it. A file without such a line is read to the end.
    	 */
    	public void readHeadingsForDialog() throws Exception {
            String[] lineFields = null;
            while (null != (lineFields = reader.readNext())) {
            	lineNumber += 1;
            	if (tracker != null) {
            		tracker.accumulate(lineFields);
            	}
            	// Leading spaces are trimmed before the '#' test, so a first cell of " #x" also
            	// marks a metadata line.
            	if (!lineFields[0].trim().startsWith(COMMENT_START)) {
					// The first eleven header cells must match these patterns at the same
					// positions. Matching ignores case because each cell is lower-cased first, and
					// a line with fewer than eleven cells throws ArrayIndexOutOfBoundsException.
					List<String> expectedHapmapMarkerMetaHeaderRegex = Arrays.asList(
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
							".*code.*");
					String[] lineFieldsF = lineFields;
					// Collects the cells that fail the pattern at their index; for example,
					// "alleles" in column 0 fails "marker_name|.*rs.*".
					List<String> unexpectedFields = IntStream.range(0, expectedHapmapMarkerMetaHeaderRegex.size()) // use indices
						.filter(index -> !Pattern.matches(expectedHapmapMarkerMetaHeaderRegex.get(index), lineFieldsF[index].toLowerCase()))
						.mapToObj(index -> lineFieldsF[index])
						.collect(Collectors.toList());

					/*
					 * Hapmap assumes that the marker metadata headers came first and metadata values and genotype values came later
					 */
					if (!unexpectedFields.isEmpty()) {
						// Any mismatch rejects the file, and isSupportedFormat turns the exception
						// into false.
						throw new IOException();
					} else {
						sampleMetaDataHeaderColumn = expectedHapmapMarkerMetaHeaderRegex.size();
						firstSampleColumnIndex = expectedHapmapMarkerMetaHeaderRegex.size();
						
						// For example, eleven metadata headers plus 96 sample identifiers make 107
						// cells, which gives a sampleCount of 96.
						sampleCount = lineFields.length - firstSampleColumnIndex;
					}
            	} else {
            		// Only the first labelled '#' line fixes the layout: its first non-empty cell
            		// after column 0 is the label, and samples start in the next column.
            		if(firstSampleColumnIndex == null) {
            			// For the cells "#", "", "", "Country", "AU", "NZ", the label is at 3,
            			// samples start at 4, and sampleCount is 6 - 4 = 2.
            			for (int i = 1; i < lineFields.length; i++){
							String s = lineFields[i];
							if(!s.trim().isEmpty()) {
								sampleMetaDataHeaderColumn = i;
								firstSampleColumnIndex = i + 1;
								break;
							}
						}
						// A '#' line with no non-empty cell after column 0 is skipped entirely, so
						// it is neither stored nor checked against the column count.
						if (firstSampleColumnIndex == null || firstSampleColumnIndex == 0) {
							continue;
						}
						sampleCount = lineFields.length - firstSampleColumnIndex;
            		}
            	}
            	
            	// The first kept line sets the expected width; a line skipped above never does.
            	if (nFirstLineColumns <= 0) {
            		nFirstLineColumns = lineFields.length;
				} else if (nFirstLineColumns != lineFields.length) {
            		throw new IOException("Line#" + lineNumber + " only has " + lineFields.length + " columns and should have " + nFirstLineColumns);
            	}
            	
            	// Copies the sample cells of this line, taking the same span for '#' lines and the
            	// header line.
            	List<String> tempSampleLine = new ArrayList<>(sampleCount);
            	
            	for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++){
            		tempSampleLine.add(lineFields[firstSampleColumnIndex + sampleIndex]);
				}
            	
            	// Lines whose first cell starts with "#" are stored as sample metadata.
            	if (lineFields[0].trim().startsWith(COMMENT_START)) {
                	// The value row and its label are appended together so the two lists stay
                	// index-aligned. Every '#' line takes its label from the column found on the
                	// first one.
                	sampleDataValues.add(tempSampleLine);
                	sampleDataHeaders.add(lineFields[sampleMetaDataHeaderColumn]);
                	String[] lineFieldsF = lineFields;
					// Keeps the leading cells so they can be passed to the FileSpecification as
					// padding.
					padding.add(IntStream.range(0, firstSampleColumnIndex) // use indices
							.mapToObj(index -> lineFieldsF[index])
							.collect(Collectors.toList()));
                } else {
                	// Normal Data Line
                	markerMetaData = new ArrayList<>(firstSampleColumnIndex);
                	metaLine = new ArrayList<>(lineFields.length);
                	// Headers
                	for(int column = 0; column < nFirstLineColumns; column++) {
                		String metadataName = lineFields[column];
						if (column < firstSampleColumnIndex){
							markerMetaData.add(Pair.of(metadataName, new ArrayList<>()));
						}
						metaLine.add(metadataName);
                	}
                	// The sample identifiers become the last sample metadata row, labelled "Sample
                	// Identifier", which getFileSpecification later takes as the primary key.
                	sampleDataValues.add(tempSampleLine);
                	sampleDataHeaders.add("Sample Identifier");
                	// Stops after the header so the reader is left at the line that follows it.
                	break; // while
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
	
	/**
	 * Validity tests that attempt a parse and report whether it threw NumberFormatException.
	 */
	private static final Predicate<String> PARSE_LONG = t -> {
		try{
			Long.parseLong(t);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	};
	private static final Predicate<String> PARSE_INTEGER = t -> {
		try{
			Integer.parseInt(t);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	};
	private static final Predicate<String> PARSE_FLOAT = t -> {
		try{
			Float.parseFloat(t);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	};

	/**
	 * Tries the long test before the float test and falls back to STRING, so a row that passes
	 * both tests is typed LONG.
	 */
	private static DataType lookupDataTypeFor(List<String> values) {

		if(ListRegex.allMatch(values, PARSE_LONG)){
			return DataType.LONG;
		}
		if(ListRegex.allMatch(values, PARSE_FLOAT)){
			return DataType.FLOAT;
		}
		return DataType.STRING;
	}
    
    /**
     * Builds the format settings without asking the user: a header is present, the last sample
     * metadata label is the primary key, and the format suggestor is the Hapmap one.
     */
    private FileSpecificationResult getFileSpecification(String appTitle, Window owner, ReadInfo readInfo) {

		List<FormatSuggestor> suggestors = Arrays.asList(new HapmapFormatSuggestor());

		Set<String> names = suggestors.stream().map(e -> e.getSuggestorName()).collect(Collectors.toSet());
		// Suggestor names must be unique, and a duplicate aborts with a RuntimeException.
		if(names.size() != suggestors.size()) {
			throw new RuntimeException();
		}

		List<String> sampleDataHeaders = readInfo.sampleDataHeaders;
		boolean hasHeader = true;
		// After readHeadingsForDialog has met a header line, this is "Sample Identifier"; an empty
		// list would make get(-1) throw.
		String primaryKey = sampleDataHeaders.get(sampleDataHeaders.size() - 1);
		FormatSuggestor fs = new HapmapFormatSuggestor();

		// Given a list of values, returns the first entry of RECALCULATORS that accepts it, or
		// throws a RuntimeException if none does.
		Function<List<String>, Recalculator<?>> recalculatorProvider = s -> {
			for(GobiiRecalculator recalculator : RECALCULATORS) {
				if(recalculator.isValuesValid(s)) {
					return recalculator;
				}
			}
			throw new RuntimeException("Could not determined marker type");
		};
		FileSpecificationResult result = new FileSpecificationResult(sampleDataHeaders, hasHeader, primaryKey, fs, recalculatorProvider);
	
		return result;
    }
    
    
    /**
     * Types each sample metadata row from its values, then builds the FileSpecification and the
     * one-row marker file. The row index of the primary key becomes the sample id index.
     */
    private static MarkerFile readUsing(ReadInfo readInfo, FileSpecificationResult fsr, BackgroundRunner backgroundRunner) throws IOException, InvalidDataException {
		MarkerFile result = null;
		List<String> sampleMetadataNames = readInfo.sampleDataHeaders;

		if (sampleMetadataNames != null) {
			List<List<String>> sampleDataParsed = readInfo.getSampleDataParsed();

			// Index i pairs label i with value row i, which relies on the two lists being appended
			// in step.
			List<Pair<String, DataType>> sampleMetaFields = IntStream.range(0, sampleMetadataNames.size())
					.mapToObj(i -> {
						List<String> list = sampleDataParsed.get(i);
						DataType type = lookupDataTypeFor(list);
						return Pair.of(sampleMetadataNames.get(i), type);
					})
					.collect(Collectors.toList());

			FileSpecification fileSpecification = new FileSpecification(sampleMetaFields,
					fsr.getPrimaryKey(), fsr.hasHeader(), fsr.getRecalculatorProvider(),
					readInfo.getPadding(), fsr.getDelimiter());


			// With the default primary key this is the last index, which is the identifier row.
			int sampleIdIdx = sampleMetadataNames.indexOf(fsr.getPrimaryKey());
			result = createOneRow(readInfo, fsr.getFormatSuggestor(), sampleDataParsed, fileSpecification, sampleIdIdx, fsr.hasHeader(), backgroundRunner);
		}

		return result;
	}

	/**
	 * Creates one SampleData per entry through the FileSpecification, all sharing a single
	 * CallValueMapper that is also given to the result.
	 */
	private static OneRowMarkerFile createOneRow(ReadInfo readInfo, FormatSuggestor fs, List<List<String>> sampleDataParsed,
			FileSpecification fileSpecification, int sampleIdIdx, boolean sampleLabelsIncluded,
			BackgroundRunner backgroundRunner) throws IOException, InvalidDataException {
		CallValueMapper<String> callValueMapper = new CallValueMapper<>();
		List<SampleData<String>> sampleDataAsList = fileSpecification.parseHeaderInfo(sampleDataParsed,
			() -> new SampleData<>(fileSpecification, callValueMapper));

		// Uses a raw array because a generic array cannot be created directly, so the conversion
		// is unchecked.
		SampleData<String>[] sampleData = sampleDataAsList.toArray(new SampleData[sampleDataAsList.size()]);

		// Hands over the open reader and the count of lines already consumed, and wraps each
		// marker metadata header name in a FileSampleMetaDataName.
		return new OneRowMarkerFile(
				readInfo.file, 
				readInfo.tracker,
				readInfo.firstSampleColumnIndex,
				readInfo.markersParsed,
				readInfo.markerMetaData.stream()
						.map(e -> new FileSampleMetaDataName(e.getFirst()))
						.collect(Collectors.toList()),
				sampleData,
				readInfo.lineNumber,
				readInfo.reader,
				fileSpecification,
				sampleIdIdx,
				callValueMapper,
				fileSpecification.getRecalculatorProvider(),
				sampleLabelsIncluded,
				backgroundRunner);
	}

	/**
	 * Parses the headings with a tracker that never cancels; any exception means the file is not
	 * supported. The reader opened here is closed afterwards.
	 */
	@Override
	public boolean isSupportedFormat(File file) throws FileNotFoundException {
		// Opening the file is also inside this try, so a missing file yields false instead of a
		// FileNotFoundException.
		try {
			MarkerFile.ProgressTracker dummyTracker = new MarkerFile.ProgressTracker() {
				@Override
				public void initialise(File file) {
					
				}
				
				@Override
				public boolean accumulate(String[] columns) {
					return true;
				}
			};
			ReadInfo readInfo = new ReadInfo(file, dummyTracker);
			try {
				readInfo.readHeadingsForDialog();
			} finally {
				readInfo.reader.close();
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	public MarkerFile read(String appTitle, Window owner, File file, MarkerFile.ProgressTracker tracker, BackgroundRunner backgroundRunner)
			throws Exception {
		// Heading errors from this call propagate unchanged. Only an InvalidDataException from the
		// later steps is wrapped in IOException, and the reader is passed on to the result rather
		// than closed here.
		ReadInfo readInfo = getReadInfo(file, tracker);
		try {
			FileSpecificationResult fileSpecification = getFileSpecification(appTitle, owner, readInfo);
			return readUsing(readInfo, fileSpecification, backgroundRunner);
		} catch (InvalidDataException e) {
			throw new IOException(e);
		}
	}

	
	/**
	 * Opens the file and consumes the heading lines, leaving the reader open inside the returned
	 * state.
	 */
	private ReadInfo getReadInfo(File file, MarkerFile.ProgressTracker tracker) throws FileNotFoundException, Exception {
		ReadInfo readInfo = new ReadInfo(file, tracker);
		readInfo.readHeadingsForDialog();
		return readInfo;
	}
}
