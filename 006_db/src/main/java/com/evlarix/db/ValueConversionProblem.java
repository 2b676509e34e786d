package com.evlarix.db;

/**
 * A DAL value that could not be converted for an entity's column.
 */
public class ValueConversionProblem {

	/**
	 * Holds the column, the raw DAL string and the reason the conversion failed.
	 */
	public final String columnName;
	public final String valueString;
	public final String message;

	public ValueConversionProblem(String columnName, String valueString, String message) {
		this.columnName = columnName;
		this.valueString = valueString;
		this.message = message;
	}
}
