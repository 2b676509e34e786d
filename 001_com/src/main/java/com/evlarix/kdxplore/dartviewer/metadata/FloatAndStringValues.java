/*
 * Gives one value in both float and string form, for callers needing either view.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

public interface FloatAndStringValues {
	float getFloatValue();
	String getStringValue();
}
