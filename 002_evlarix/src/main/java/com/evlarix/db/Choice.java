package com.evlarix.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For use as a Model Field Annotation.
 * <p>
 * Equivalent of HTML select.
 * <p>
 * Example:
 * <pre>
 *   @Choice({"sqr","size","shape","000ff0"})
 *   @Column(length=40)
 *   private String somefield;
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Choice {
	// The allowed values for the field. RUNTIME retention lets them be read by reflection.
	String[] value();
}
