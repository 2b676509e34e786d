package com.evlarix.datatables.util;

public class Comparisons {

	/**
	 * try to compare like a number
	 */
	public static int tryCompareNumbers(String first, String second) {
		// Both strings must parse as int for a numeric compare, so "2" sorts before "10";
		// otherwise falls back to lexicographic order, where "10" precedes "2".
		try {
			return new Integer(Integer.parseInt(first)).compareTo(new Integer(Integer.parseInt(second)));
		} catch (NumberFormatException e) {
			/* then do string compare */
			return first.compareTo(second);
		}
	}

}
