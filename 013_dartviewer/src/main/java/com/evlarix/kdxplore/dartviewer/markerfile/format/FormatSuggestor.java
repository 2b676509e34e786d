package com.evlarix.kdxplore.dartviewer.markerfile.format;

import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerDataCreator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public interface FormatSuggestor {

	public static boolean isNonNegativeInteger(List<String> e) {
		// Builds the quantifier {0,2147483647}; the empty string also passes.
		return ListRegex.allMatch(e, "^[0-9]{0," + Integer.MAX_VALUE + "}$");
	}
	
	public static boolean isNonNegativeInteger(List<String> e, int minSize, int maxSize) {
		// Both bounds are inclusive and the value must be only digits, e.g. (5, 100) accepts
		// "12345" but not "1234".
		return ListRegex.allMatch(e, "^[0-9]{" + minSize + "," + maxSize + "}$");
	}
	
	
	/**
	 * The name of the format suggestor to be displayed to user
	 */
	public String getSuggestorName();
	
	/**
	 * Behaviour for getting suggestions for the sample header from the unprocessed
	 * sample data.
	 * @param sampleDataRows the unprocessed sample data as a list of rows
	 * @return A list of suggestions for the potential sample headers
	 */
	public default List<SampleHeader> getSampleHeadingSuggestions(List<List<String>> sampleDataRows) {
		// A null return means this suggestor offers no header suggestions.
		return null;
	}
	
	/**
	 * The title to be shown when displaying a list of {@link SampleHeader} entries to the user.
	 */
	public default String getSampleHeadingTitle() {
		return "Sample header type";
	}
	
	/**
	 * Check if the row of data has the expected format for if you
	 * were to extract the marker data from that sheet. 
	 * @param rows the raw non-metadata rows
	 * @return true if the data is contained in the format, false if not.
	 */
	public boolean isHeaderContained(List<List<String>> rows);
	
	/**
	 * A score of how likely the sample field headers and marker 
	 * field values are the expected format.
	 * @param rows rows of raw non-metadata rows.
	 * @return a metric for giving a score as to how likely the unprocessed 
	 * raw data is the expected format.
	 */
	public double getFormatLikelihood(List<List<String>> rows);

	/**
	 * Checks if the String can be parsed as a double.
	 * @param str String to check.
	 * @return true if it can, false if not.
	 */
	public static boolean isNumeric(String str) {
		try {  
			Double.parseDouble(str);  
			return true;
		} catch(NumberFormatException nfe) {  
			return false;  
		}  
	}

	/**
	 * Removes the duplicates of each value in a list, replacing the rest with an empty String.
	 * @param fields list of Strings to have its duplicates removed
	 * @return the list with all duplicated values replaced with an empty String, except for the initial value.
	 */
	public static List<String> removeDuplicatedFields(List<String> fields) {
		// Changes the given list in place and returns that same list, so it must be modifiable; a
		// fixed-size list from Arrays.asList works since only set is used.
		fields.stream().distinct().forEach(u -> {
			List<Integer> indicies = IntStream.range(0, fields.size())
												.filter(i -> fields.get(i).equals(u))
												.mapToObj(i -> i)
												.collect(Collectors.toList());
			// The first index keeps its value; every later occurrence becomes "".
			for(int i = 1; i<indicies.size(); i++) {
				fields.set(indicies.get(i), "");
			}
		});

		return fields;

	}

	
	List<MarkerDataCreator> getMarkerDataCreators();
	
	MarkerDataCreator getLikelyRecalculator(Map<String, List<String>> markerHeaders, List<List<String>> sampleFields,
											List<List<String>> someGenotypes);

	Delimiter getDelimiter();
	
}
