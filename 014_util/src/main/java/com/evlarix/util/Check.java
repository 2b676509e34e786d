/*
 * Emptiness tests for strings, collections and maps, where null counts as empty.
 */
package com.evlarix.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness tests: null counts as empty.
 */
public class Check {

	/**
	 * A string of spaces is not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?,?> m) {
		return m == null || m.isEmpty();
	}
}
