/*
 * Recognises Hapmap-style files whose sample metadata lines start with known keywords. It offers
 * one fixed heading suggestion built from that keyword list and reads tab-delimited data.
 * Recalculators come from Recalculators, but getLikelyRecalculator returns null, so it never makes
 * an automatic pick.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.format;

import com.evlarix.kdxplore.dartviewer.Recalculators;
import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HapmapFormatSuggestor implements FormatSuggestor {

	private static final String GERMPLASM_NAME = "germplasm_name";

	/**
	 * Lowercased once so that getFormatLikelihood can match lowercased first values; the same list
	 * is handed to SampleHeader, which edits blank entries in place, and none of these entries is
	 * blank.
	 */
	private static final List<String> EXPECTED_KEYWORDS = Arrays.asList(GERMPLASM_NAME, "germplasm_external_code",
			"dnasample_name", "dnasample_platename", "dnasample_num", "germplasm_type", "germplasm_species",
			"germplasm_subsp", "germplasm_heterotic_group", "dnasample_sample_group", "dnasample_sample_group_cycle",
			"dnasample_ref_sample", "Marker_count", "Missing_count", "Unexpected_count", "No_data", "Data_count", "Call_rate")
			.stream().map(e -> e.toLowerCase()).collect(Collectors.toList());

	private static final List<String> twoLetterChars = Arrays.asList("A", "C", "G", "T", "N");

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
		return Arrays
				.asList(new SampleHeader[] { new SampleHeader("Gobii", EXPECTED_KEYWORDS, GERMPLASM_NAME) });
	}

	@Override
	public boolean isHeaderContained(List<List<String>> rows) {
		// True only when no line's first value parses as a number.
		return rows.stream().allMatch(e -> !FormatSuggestor.isNumeric(e.get(0)));
	}

	@Override
	public double getFormatLikelihood(List<List<String>> rows) {
		// The fraction of lines whose lowercased first value contains any keyword, e.g. 3 of 4
		// gives 0.75; an empty row list makes getAsDouble throw NoSuchElementException.
		return rows.stream().map(e -> e.get(0).toLowerCase()).mapToDouble(e -> EXPECTED_KEYWORDS.stream().anyMatch(k -> e.contains(k)) ? 1 : 0)
				.average().getAsDouble();
	}

	@Override
	public Map<String, Recalculator<?>> getRecalculators() {
		return Recalculators.getGobiiRecalculators();
	}

	@Override
	public Map.Entry<String, Recalculator<?>> getLikelyRecalculator(Map<String, List<String>> markerHeaders, List<List<String>> sampleFields, List<List<String>> someGenotypes) {
		return null;
	}

	@Override
	public Delimiter getDelimiter() {
		return Delimiter.TAB;
	}

}
