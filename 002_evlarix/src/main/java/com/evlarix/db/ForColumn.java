/*
 * Runtime marker for methods, carrying the column name each annotated method is tied to.
 */
package com.evlarix.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ForColumn {
	
	String name();
}
