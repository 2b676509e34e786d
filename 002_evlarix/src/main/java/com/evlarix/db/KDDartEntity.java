/*
 * Runtime type annotation giving an entity class a tag name plus two lists of operation names.
 */
package com.evlarix.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface KDDartEntity {
	
	String dalTagName();
	String[] listOps();
	String[] getOps();
}
