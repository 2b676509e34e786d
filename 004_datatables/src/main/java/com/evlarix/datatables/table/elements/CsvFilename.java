package com.evlarix.datatables.table.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the suggested filename for saving as CSV to the File System.
 *
 * Apply to class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CsvFilename {
	/**
	 * Suggested filename for saving this class's data as CSV.
	 */
	String value();
}
