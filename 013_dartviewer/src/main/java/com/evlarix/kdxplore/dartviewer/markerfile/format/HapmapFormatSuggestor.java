/*
 * Recognises Hapmap-style files by keywords in the first cell of each row. It offers one fixed
 * sample header whose fields are the lowercased keyword list, keyed on germplasm_name. It always
 * reports tab as the delimiter and returns the dominant creator whatever data is passed in.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.format;

import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.CodomMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.DomMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.TwoLetterMarkerDataCreator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HapmapFormatSuggestor implements FormatSuggestor {

	@Override
	public String toString() {
		return getSuggestorName();
	}

	@Override
	public String getSuggestorName() {
		return "Hapmap";
	}
	
	@Override
	public List<SampleHeader> getSampleHeadingSuggestions(List<List<String>> rows) {
		return Arrays.asList(new SampleHeader("Gobii", EXPECTED_KEYWORDS, GERMPLASM_NAME));
	}

	private static final String GERMPLASM_NAME = "germplasm_name";
	/**
	 * Lowercased when the class loads, so entries such as Marker_count are stored and shown as
	 * marker_count. Both the suggested header and the likelihood score use this list.
	 */
	private static final List<String> EXPECTED_KEYWORDS = Arrays.asList(
			GERMPLASM_NAME,
			"germplasm_external_code",
			"dnasample_name",
			"dnasample_platename",
			"dnasample_num",
			"germplasm_type",
			"germplasm_species",
			"germplasm_subsp",
			"germplasm_heterotic_group",
			"dnasample_sample_group",
			"dnasample_sample_group_cycle",
			"dnasample_ref_sample",
			"Marker_count",
			"Missing_count",
			"Unexpected_count",
			"No_data",
			"Data_count",
			"Call_rate"
			)
			.stream().map(e -> e.toLowerCase())
			.collect(Collectors.toList());

	@Override
	public boolean isHeaderContained(List<List<String>> rows) {
		// True only when no row's first cell parses as a double. An empty row list gives true.
		return rows.stream().allMatch(e -> !FormatSuggestor.isNumeric(e.get(0)));
	}

	@Override
	public double getFormatLikelihood(List<List<String>> rows) {
		// Gives the fraction of rows whose lowercased first cell contains a keyword; for example,
		// 3 matching rows out of 4 gives 0.75. With no rows the average is empty, and getAsDouble
		// throws NoSuchElementException.
		return rows.stream()
				.map(e -> e.get(0).toLowerCase())
				.mapToDouble(e -> EXPECTED_KEYWORDS.stream()
						.anyMatch(k -> e.contains(k)) ? 1 : 0)
				.average().getAsDouble();
	}

	@Override
	public List<MarkerDataCreator> getMarkerDataCreators() {
		return createMarkerDataCreators();
	}
	
	public static List<MarkerDataCreator> createMarkerDataCreators() {
		return Arrays.asList(new DomMarkerDataCreator(), 
				new CodomMarkerDataCreator(), 
				new TwoLetterMarkerDataCreator());
	}
	@Override
	public MarkerDataCreator getLikelyRecalculator(Map<String, List<String>> markerHeaders,
			List<List<String>> sampleFields, List<List<String>> someGenotypes) {
		// Ignores all three arguments and returns a new instance of the first listed creator,
		// DomMarkerDataCreator.
		return createMarkerDataCreators().get(0);
	}

	@Override
	public Delimiter getDelimiter() {
		return Delimiter.TAB;
	}

}
