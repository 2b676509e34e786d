package com.evlarix.datatables.table.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//generic number field editor field, will force appropriate rounding!
//only really works on whole table or whole column.
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface DecimalPlaces {
	// Number of decimal places to round to, for one field or the whole table.
	int value();
}
