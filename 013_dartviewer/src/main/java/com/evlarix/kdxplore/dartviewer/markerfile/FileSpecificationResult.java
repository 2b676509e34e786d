/*
 * Immutable holder for what the specification dialog decided: sample metadata field names, a
 * header flag, the primary key, the chosen format suggestor and a function that yields the marker
 * data creator. parseHeaderInfo turns raw metadata rows, one per field, into one SampleData per
 * sample column.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.format.FormatSuggestor;
import com.evlarix.kdxplore.dartviewer.metadata.DataType;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.util.Pair;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class FileSpecificationResult {

	private final List<String> interpretedFields;
	private final boolean hasHeader;
	private final String primaryKey;
	private final FormatSuggestor formatSuggestor;
	private final Function<Set<String>, MarkerDataCreator> markerDataCreatorProvider;

	public FileSpecificationResult(
			List<String> interpretedFields, 
			boolean hasHeader, 
			String primaryKey,
			FormatSuggestor fs,
			Function<Set<String>, MarkerDataCreator> markerDataCreatorProvider) {
		
		this.interpretedFields = interpretedFields;
		this.hasHeader = hasHeader;
		this.primaryKey = primaryKey;
		formatSuggestor = fs;
		this.markerDataCreatorProvider = markerDataCreatorProvider;
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	public List<String> getInterpretedFields() {
		return interpretedFields;
	}
	
	public String getPrimaryKey() {
		return primaryKey;
	}
	
	/**
	 * Transposes metadata stored one row per field into one SampleData per column. With two fields
	 * and rows of three values, it returns three SampleData, each given two entries parsed by that
	 * field's DataType. A row count different from the field count throws RuntimeException. The
	 * column count comes from the first row, so empty inputs fail on get(0), and a shorter later
	 * row throws IndexOutOfBoundsException.
	 */
	public <GENOTYPE> List<SampleData<GENOTYPE>> parseHeaderInfo(List<Pair<String, DataType>> sampleMetaFields,
			List<List<String>> sampleDataParsedStorage, Supplier<SampleData<GENOTYPE>> supplier) {
		if (sampleDataParsedStorage.size() != sampleMetaFields.size()) {
			throw new RuntimeException("Attempting to translate sample header with missmatched number of rows");
		}
		int nRows = sampleMetaFields.size();
		int nColumns = sampleDataParsedStorage.get(0).size();

		return IntStream.range(0, nColumns).mapToObj(column -> {
			SampleData<GENOTYPE> sampleDataElement = supplier.get();
			for (int r = 0; r < nRows; r++) {
				String raw = sampleDataParsedStorage.get(r).get(column);
				DataType dataType = sampleMetaFields.get(r).getSecond();
				Object value = dataType.parseData(raw);
				sampleDataElement.addSampleMetadata(new FileSampleMetaDataName(sampleMetaFields.get(r).first), value);
			}
			return sampleDataElement;
		}).collect(Collectors.toList());
	}

	public FormatSuggestor getFormatSuggestor() {
		return formatSuggestor;
	}

	/**
	 * Delegates to the format suggestor, so a null suggestor throws NullPointerException here.
	 */
	public Delimiter getDelimiter() {
		return getFormatSuggestor().getDelimiter();
	}

	public Function<Set<String>, MarkerDataCreator> getMarkerDataCreatorProvider() {
		return markerDataCreatorProvider;
	}

	

}
