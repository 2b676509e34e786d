package com.evlarix.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it from fields and accessors.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DartStringValueAdapter {
	
	// Annotation members cannot default to null, so this class marks an unset type().
	static final class DEFAULT {
		// Marker for "no adapted type given".
	}
	
	Class<? extends DartValueAdapter<?>> value();  // Class to do the adaption
	Class<?> type() default DEFAULT.class;  // Adapted type
}
