package com.evlarix.datatables.util;

public class ExcelUtil {
	/**
	 * Returns the usual column name for a 1-relative column - e.g. assuming
	 * 1-relative index of 27, yields "AA"
	 */
	static public String asColumnName(int oneRelativeColumnNumber) {
		String columnName = "";

		int dividend = oneRelativeColumnNumber;
		// Bijective base 26, since there is no zero digit: for 28, (28-1)%26=1 gives "B", then
		// (28-1)/26=1 gives "A", so "AB". Zero or negative input yields "".
		while (dividend > 0) {
			int modulo = (dividend - 1) % 26;
			columnName = (char) (65 + modulo) + columnName;
			dividend = (dividend - modulo) / 26;
		}
		
		return columnName;
	}
}
