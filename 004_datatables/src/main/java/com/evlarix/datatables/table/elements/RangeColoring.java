package com.evlarix.datatables.table.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface RangeColoring {
	//to set range coloring on a table, we need upper and lower
	public double lower() default Double.MIN_VALUE;
	// Default range covers all positive doubles; Double.MIN_VALUE is the smallest positive value,
	// not the most negative.
	public double upper() default Double.MAX_VALUE;
	public boolean isForward() default true;
}
