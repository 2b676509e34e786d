/*
 * Contract for a marker-file format: a name, a delimiter, heading suggestions, the header and
 * likelihood checks used to pick a format, and recalculator lookup. Its static helpers test value
 * lists as non-negative integers or numbers and blank repeated fields; both suggestors call these
 * helpers while classifying data.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.format;

import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public interface FormatSuggestor {

	public static boolean isNonNegativeInteger(List<String> e) {
		// The digit count may run from zero to Integer.MAX_VALUE, so the empty string also passes.
		return ListRegex.allMatch(e, "^[0-9]{0," + Integer.MAX_VALUE + "}$");
	}

	public static boolean isNonNegativeInteger(List<String> e, int minSize, int maxSize) {
		// The digit count must lie between minSize and maxSize, e.g. 5 and 100 accept 12345 but
		// reject 1234.
		return ListRegex.allMatch(e, "^[0-9]{" + minSize + "," + maxSize + "}$");
	}

	public String getSuggestorName();

	/**
	 * Returns null unless overridden, so callers must allow for having no suggestions.
	 */
	public default List<SampleHeader> getSampleHeadingSuggestions(List<List<String>> sampleDataRows) {
		return null;
	}

	public default String getSampleHeadingTitle() {
		return "Sample header type";
	}

	public boolean isHeaderContained(List<List<String>> rows);

	public double getFormatLikelihood(List<List<String>> rows);

	public static boolean isNumeric(String str) {
		try {
			// Double.parseDouble accepts forms such as 1e3, NaN and surrounding whitespace; a null
			// string throws NullPointerException, which is not caught here.
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	// Blanks, in place, every repeat of a field after its first occurrence
	public static List<String> removeDuplicatedFields(List<String> fields) {
		// Only set is used, so the list must allow element replacement, and its size never
		// changes.
		fields.stream().distinct().forEach(u -> {
			List<Integer> indicies = IntStream.range(0, fields.size()).filter(i1 -> fields.get(i1).equals(u))
					.mapToObj(i1 -> i1).collect(Collectors.toList());

			for (int i = 1; i < indicies.size(); i++) {
				fields.set(indicies.get(i), "");
			}
		});
		return fields;
	}

	public Map<String, Recalculator<?>> getRecalculators();

	public Map.Entry<String, Recalculator<?>> getLikelyRecalculator(Map<String, List<String>> markerHeaders,
			List<List<String>> sampleFields, List<List<String>> someGenotypes);

	public Delimiter getDelimiter();

}
