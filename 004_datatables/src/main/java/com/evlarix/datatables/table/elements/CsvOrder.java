package com.evlarix.datatables.table.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Apply to fields.
 *
 * Provides an "order" to the fields, such that a sensible CSV order may be
 * achieved when they are reflected upon. 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CsvOrder {
	/**
	 * Sort key for fields when columns are ordered by reflection.
	 */
	int value();
}
