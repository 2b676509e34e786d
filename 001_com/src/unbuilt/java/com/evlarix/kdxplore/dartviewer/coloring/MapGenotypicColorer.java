/*
 * Colours cells only by looking up the call value in a fixed map, ignoring the indices and all
 * metadata functions.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.awt.Color;
import java.util.Map;
import java.util.function.Function;

public class MapGenotypicColorer implements GenotypicColorer
{
	private final Map<String,Color> coloringMap;
	
	public MapGenotypicColorer(Map<String,Color> coloringMap) {
		this.coloringMap = coloringMap;
	}
	
	/**
	 * Returns the held map itself, not a copy, so changes made through it alter later getColor
	 * results.
	 */
	public Map<String,Color> copyColorByValue() {
		return coloringMap;
	}

	@Override
	public Color getColor(
			int markerIdx, 
			int sampleIdx,
			Function<MetaDataName, Float> numericMarkerMetaDataFunc, 
			Function<MetaDataName, String> nonNumericMarkerMetaDataFunc, 
			Function<MetaDataName, Float> numericSampleMetaDataFunc,
			Function<MetaDataName, String> nonNumericSampleMetaDataFunc, 
			String callValue) 
	{
		// A call value with no key in the map yields null.
		return coloringMap.get(callValue);
	}
}
