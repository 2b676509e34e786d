package com.evlarix.datatables.table.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//set the width of columns - sane default 100 pixels - anything marked double value of columnwidth should be set to this
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface ValuesColumnWidth {
	// Column width in pixels, 100 unless set.
	double width() default 100.0;
}
