/*
 * Contract for choosing a cell colour from marker and sample indices, the cell's call value, and
 * lookup functions that return numeric or text metadata for a MetaDataName.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.awt.Color;
import java.util.function.Function;

public interface GenotypicColorer
{
	public Color getColor(
			int markerIdx, 
			int sampleIdx,
			Function<MetaDataName,Float> numericMarkerMetaDataFunc,
			Function<MetaDataName,String> nonNumericMarkerMetaDataFunc,
			Function<MetaDataName,Float> numericSampleMetaDataFunc,
			Function<MetaDataName,String> nonNumericSampleMetaDataFunc,
			String callValue);
}
