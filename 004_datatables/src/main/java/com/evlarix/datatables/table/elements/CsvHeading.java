package com.evlarix.datatables.table.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the Heading for a single column of a CSV file
 *
 * Apply to field
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CsvHeading {
	/**
	 * Column heading text for a field written to CSV.
	 */
	String value();
}
