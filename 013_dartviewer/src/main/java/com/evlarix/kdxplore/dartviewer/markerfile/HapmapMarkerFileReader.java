/*
 * Reads a tab-separated HapMap-style marker file in two calls that must come in order. peek scans
 * header lines: lines starting with # carry sample metadata and fix where the sample columns
 * begin, and the first other line must be a HapMap column header. peek then buffers up to ten
 * marker rows and uses their genotype values to pick a MarkerDataCreator. read streams the
 * remaining rows into that creator through the same CSVReader and the shared current-line field,
 * then hands the collected marker and sample metadata to it to build the MarkerData.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.format.HapmapFormatSuggestor;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.util.Pair;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.privozo.util.BackgroundRunner;

public class HapmapMarkerFileReader implements MarkerDataReader {
	public final static String ALLELES_REGEX = ".*alleles.*";
	public final static String SAMPLE_IDENTIFIER = "Sample Identifier";

	private static final Delimiter TAB_DELIMITER = Delimiter.TAB;
	private static final char TAB_CHAR = TAB_DELIMITER.charValue();
	private static final String COMMENT_START = "#";

	private int lineNumber = 0;
	private Integer firstSampleColumnIndex;
	
	/**
	 * One collector per marker metadata column, each gathering that column's value from every
	 * marker row.
	 */
	private List<MetaDataCollector> markerDataHeaders = new ArrayList<>();
	/**
	 * One collector per recorded header line, holding that line's values across the sample
	 * columns; the last one is named SAMPLE_IDENTIFIER.
	 */
	private List<MetaDataCollector> sampleDataHeaders = new ArrayList<>();
	private int sampleCount;
	private int sampleMetaDataHeaderColumn;
	/**
	 * Leading, non-sample columns of each recorded header line, in the same order as
	 * sampleDataHeaders.
	 */
	private final List<List<String>> padding = new ArrayList<>();
	private List<String> lineFieldsAsList;

	private CSVReader csvReader;

	private int nColumnsRequired;

	private MarkerDataCreator markerDataCreator;

	/**
	 * Returns the first creator, in the order HapmapFormatSuggestor lists them, that accepts every
	 * value in the set, and throws RuntimeException when none does.
	 */
	public static MarkerDataCreator getMarkerDataCreator(Set<String> genotypes) {
		for(MarkerDataCreator creator : HapmapFormatSuggestor.createMarkerDataCreators()) {
			if(creator.isValuesValid(genotypes)) {
				return creator;
			}
		}
		throw new RuntimeException("Could not determined marker type");
	}

	@Override
	public void peek(InputStreamReader reader) throws InvalidMarkerDataFormatException, IOException, InvalidMarkerException {
		csvReader = new CSVReader(reader, TAB_CHAR);
		int nFirstLineColumns = -1;

		// Process header row(s) and establish offsets for metadata and data
		while (getNextLine(csvReader, null)) {

			if (lineFieldsAsList.get(0).trim().startsWith("#")) {
				// Only the first # line sets the offsets: the first non-empty field after column 0
				// names the metadata row, and samples begin in the next column. For example,
				// fields #, empty, plate, S1, S2 give name column 2, first sample column 3 and
				// sampleCount 2.
				if (firstSampleColumnIndex == null) {
					for (int i = 1; i < lineFieldsAsList.size(); i++) {
						String s = lineFieldsAsList.get(i);
						if (!s.trim().isEmpty()) {
							sampleMetaDataHeaderColumn = i - 0;
							nColumnsRequired = sampleMetaDataHeaderColumn;
							firstSampleColumnIndex = i + 1;
							break;
						}
					}
					if (firstSampleColumnIndex != null && firstSampleColumnIndex != 0) {
						sampleCount = lineFieldsAsList.size() - (firstSampleColumnIndex);
					} else {
						// A # line with no non-empty field after column 0 is skipped entirely,
						// before the column-count check and without being recorded.
						continue;
					}
				}
			} else // Check for the usual HapMap header row
			{
				// The first eleven columns, lower-cased, must match these patterns in order. Too
				// few columns raise InvalidMarkerDataFormatException, and any mismatch raises
				// IOException.
				List<String> expectedHapmapMarkerMetaHeaderRegex = Arrays.asList(
						"marker_name|.*rs.*", ".*alleles.*", ".*chr.*",
						".*pos.*", ".*st.*and.*", ".*assembly[#]*.*", ".*center.*", ".*protlsid.*", ".*assaylsid.*",
						".*panellsid.*", ".*code.*");


				if (lineFieldsAsList.size() < expectedHapmapMarkerMetaHeaderRegex.size()) {
					throw new InvalidMarkerDataFormatException();
				}

				List<String> unexpectedFields = IntStream.range(0, expectedHapmapMarkerMetaHeaderRegex.size())
						.filter(index -> {
							boolean b = !Pattern.matches(expectedHapmapMarkerMetaHeaderRegex.get(index),
									lineFieldsAsList.get(index).toLowerCase());
							return b;
						}).mapToObj(index -> lineFieldsAsList.get(index)).collect(Collectors.toList());

				if (!unexpectedFields.isEmpty()) {
					throw new IOException();
				}

				// A valid header overrides any offsets taken from # lines: samples start at column
				// 11, and read requires at least 10 columns per row.
				sampleMetaDataHeaderColumn = firstSampleColumnIndex = expectedHapmapMarkerMetaHeaderRegex.size();
				nColumnsRequired = firstSampleColumnIndex - 1;
				sampleCount = lineFieldsAsList.size() - firstSampleColumnIndex;
			}

			// Every counted header line must have as many columns as the first one.
			if (nFirstLineColumns <= 0) {
				nFirstLineColumns = lineFieldsAsList.size();
			} else if (nFirstLineColumns != lineFieldsAsList.size()) {
				throw new IOException("Line#" + lineNumber + " only has " + lineFieldsAsList.size()
						+ " columns and should have " + nFirstLineColumns);
			}

			if (lineFieldsAsList.get(0).trim().startsWith(COMMENT_START)) // i.e. is sample meta-data
			{
				parseHeaderLine(lineFieldsAsList, false);
			} else // We are finished with the header, i.e. is marker meta-data
			{
				// Each column before the first sample becomes a marker metadata collector named by
				// this header's field.
				markerDataHeaders = new ArrayList<>(firstSampleColumnIndex);
				for (int column = 0; column < firstSampleColumnIndex; column++) {
					String metadataName = lineFieldsAsList.get(column);
					if (column < firstSampleColumnIndex) {
						markerDataHeaders.add(new MetaDataCollector(metadataName));
					}
				}

				parseHeaderLine(lineFieldsAsList, true);

				List<List<String>> someGenotypes = new ArrayList<>();


				// Up to ten marker rows are buffered, because the creator can only be chosen after
				// seeing their genotypes. They are then replayed into it, so read does not lose
				// them.
				for(int i = 0; i< 10 && getNextLine(csvReader, null); i++) {
					parseMarker(genotypes -> someGenotypes.add(genotypes));
				}
				markerDataCreator = getMarkerDataCreator(someGenotypes.stream().flatMap(Collection::stream).collect(Collectors.toSet()));
				for(List<String> genotypes : someGenotypes) {
					markerDataCreator.addMarker(genotypes);
				}
				return;
			}
		}
		// Reached when input ends before any non-# header line.
		throw new InvalidMarkerDataFormatException();
	}

	/**
	 * Appends this row's marker metadata to the column collectors and passes its genotype fields
	 * to the callback, padded with empty strings up to sampleCount. With sampleCount 4 and two
	 * genotype fields, two empty strings are added. Longer rows are passed on without padding or
	 * trimming.
	 */
	private void parseMarker(ParseGenotypes addGenotypes) throws InvalidMarkerException {
		for (int column = 0; column < firstSampleColumnIndex; column++) {
			markerDataHeaders.get(column).getEntries().add(lineFieldsAsList.get(column));
		}

		List<String> genotypes = new ArrayList<>(lineFieldsAsList.subList(firstSampleColumnIndex, lineFieldsAsList.size()));
		genotypes.addAll(IntStream.range(0, sampleCount - genotypes.size()).mapToObj(i -> "").collect(Collectors.toList()));
		addGenotypes.parse(genotypes);
	}

	/**
	 * Reads the next CSV record into lineFieldsAsList and returns false at end of input. A tracker
	 * that rejects the row cancels parsing with CancellationException; peek passes null, so it
	 * reports no progress.
	 */
	private boolean getNextLine(CSVReader csvReader, MarkerFileProgressTracker tracker) throws IOException {
		String[] lineFields = csvReader.readNext();
		boolean hasNext = null != lineFields;
		if (hasNext) {
			lineFieldsAsList = Arrays.asList(lineFields);
			lineNumber++;
			if (tracker != null && false == tracker.accumulateRow(lineFields)) {
				throw new CancellationException("Cancelled by user");
			}
		}
		return hasNext;
	}

	/**
	 * Records one sample metadata row and its leading columns as padding. Its name is the field in
	 * the metadata name column, or SAMPLE_IDENTIFIER for the last header; its values are the
	 * sampleCount sample fields.
	 */
	private void parseHeaderLine(final List<String> lineFieldsAsList, boolean isLast) {
		String name = isLast ? SAMPLE_IDENTIFIER : lineFieldsAsList.get(sampleMetaDataHeaderColumn);
		sampleDataHeaders.add(new MetaDataCollector(name, lineFieldsAsList.subList(firstSampleColumnIndex, firstSampleColumnIndex + sampleCount)));
		padding.add(lineFieldsAsList.subList(0, firstSampleColumnIndex));
	}

	/**
	 * Depends on peek having opened csvReader and chosen markerDataCreator. Rows shorter than
	 * nColumnsRequired raise IOException naming the line.
	 */
	@Override
	public MarkerData<?, ?> read(MarkerFileProgressTracker tracker, BackgroundRunner backgroundRunner, final String basename,
			final File parentFile, final Window window) throws Exception {

		while (getNextLine(csvReader, tracker)) {
			if (nColumnsRequired > lineFieldsAsList.size()) {
				throw new IOException(
						"Line#" + lineNumber + " has " + lineFieldsAsList.size() + " columns and needs " + nColumnsRequired);
			}

			parseMarker(genotypes -> {
				markerDataCreator.addMarker(genotypes);
			});
		}
		markerDataCreator.parsingMarkerCompleted();

		lineFieldsAsList = null;
		csvReader.close();
		// Marker metadata is indexed by column position, and sample metadata by header line order.
		List<Pair<FileMetaDataName, ? extends MetaData>> markerMetaData = IntStream.range(0, markerDataHeaders.size()).mapToObj(i -> {
			MetaDataCollector metaDataCollector = markerDataHeaders.get(i);
			FileMetaDataName fileMarkerMetaDataName = new FileMarkerMetaDataName(metaDataCollector.getName());
			MetaData metaData = new MetaData(i, fileMarkerMetaDataName);
			metaData.setValues(metaDataCollector.getEntries());
			return Pair.of(fileMarkerMetaDataName, metaData);
		}).collect(Collectors.toList());

		List<Pair<FileMetaDataName, ? extends MetaData>> sampleMetaData = IntStream.range(0, sampleDataHeaders.size()).mapToObj(i -> {
			MetaDataCollector metaDataCollector = sampleDataHeaders.get(i);
			FileMetaDataName fileMetaDataName = new FileSampleMetaDataName(metaDataCollector.getName());
			MetaData metaData = new MetaData(i, fileMetaDataName);
			List<String> values = metaDataCollector.getEntries();
			metaData.setValues(values);
			return Pair.of(fileMetaDataName, metaData);

		}).collect(Collectors.toList());

		return markerDataCreator.createMarkerData(markerMetaData, sampleMetaData, padding, TAB_DELIMITER, true, basename, parentFile);
	}
}
