/*
 * Stream helpers that test whether every or any value of a list matches one of several regular
 * expressions, or a predicate; String.matches checks the whole value, and an empty list passes
 * allMatch.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.format;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class ListRegex {

	public static boolean allMatch(List<String> list, String... regexes) {
		return list.stream().allMatch(e -> Arrays.asList(regexes).stream().anyMatch(r -> e.matches(r)));
	}

	public static boolean anyMatch(List<String> list, String... regexes) {
		return list.stream().anyMatch(e -> Arrays.asList(regexes).stream().anyMatch(r -> e.matches(r)));

	}

	public static boolean allMatch(List<String> list, Predicate<String> condition) {
		return list.stream().allMatch(e -> condition.test(e));
	}
}
