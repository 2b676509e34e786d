/*
 * Computes a typed recalculated metadata value for one dimension index, skipping lines with the
 * given indices.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.Collection;

public interface TypedRecalculator<T> {
	public Class <T> getTClass();
	public T getRecalculatedMetaDataValue(int dimensionIndex, Collection<Integer> excludeLinesWithIndicies);
	public T getRecalculatedMetaDataValue(int dimensionIndex, Collection<Integer> excludeLinesWithIndicies, T unknownValue);
}
