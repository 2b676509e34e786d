/*
 * Annotation carrying a single string element named classValue.
 */
package com.evlarix.db;

public @interface TypeId {

	String classValue();
}
