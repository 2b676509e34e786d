/*
 * Adapts a GenotypicColorer to a lookup by marker and sample index, drawing on one MarkerFile for
 * the call value and for the metadata. getColor hands the colorer four functions that read marker
 * or sample metadata on demand for the current indices. getInvertedColor turns that colour into a
 * black-or-white contrast colour for each channel and caches the result.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.coloring.GenotypicColorer;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class GenotypicColorerWrapper
{
	private final GenotypicColorer genotypicMapColorer;
	private final MarkerFile markerFile;
	/**
	 * Cache from a computed colour to its contrast colour. Color equality compares RGB and alpha,
	 * so each distinct colour is converted once.
	 */
	private final Map<Color, Color> invertedMap = new HashMap<>();
	
	public GenotypicColorerWrapper(GenotypicColorer genotypicMapColorer, MarkerFile markerFile) {
		this.genotypicMapColorer = genotypicMapColorer;
		this.markerFile = markerFile;
	}
	
	public Color getColor(int markerIdx, int sampleIdx) {
		SampleData<String>[] sampleData = markerFile.getSampleData();
		SampleData<?> sd = sampleData[sampleIdx];		//assumes same order of sampleData for all marker maps in genotypicMapComponents
		// The call of this sample at this marker, as text: sampleIdx picks the sample and
		// markerIdx picks the call within it.
		String callValue = sd.getCallValue(markerIdx).toString();
		
		
		// derive marker metadata fields
		Function<MetaDataName, Float> numericMarkerMetaDataFunc = new Function<MetaDataName, Float>() {
			@Override
			public Float apply(MetaDataName field) {
				MetaData markerMetaData = markerFile.getOrigionalMarkerMetaData(field);
				return markerMetaData.getFloatValue(markerIdx);
			}
		};
		Function<MetaDataName, String> nonNumericMarkerMetaDataFunc = new Function<MetaDataName, String>() {
			@Override
			public String apply(MetaDataName field) {
				MetaData markerMetaData = markerFile.getOrigionalMarkerMetaData(field);
				return markerMetaData.getStringValue(markerIdx);
			}
		};
		
		// derive sample metadata fields
		Function<MetaDataName, Float> numericSampleMetaDataFunc = new Function<MetaDataName, Float>() {
			@Override
			public Float apply(MetaDataName t) {
				MetaData sampleMetaData = markerFile.getOrigionalSampleMetaData(t);
				return sampleMetaData.getFloatValue(sampleIdx);
			}
		};
		Function<MetaDataName, String> nonNumericSampleMetaDataFunc = new Function<MetaDataName, String>() {
			@Override
			public String apply(MetaDataName t) {
				MetaData sampleMetaData = markerFile.getOrigionalSampleMetaData(t);
				return sampleMetaData.getStringValue(sampleIdx);
			}
		};
		
		return genotypicMapColorer.getColor(
				markerIdx, sampleIdx, 
				numericMarkerMetaDataFunc, nonNumericMarkerMetaDataFunc, 
				numericSampleMetaDataFunc, nonNumericSampleMetaDataFunc, 
				callValue);
	}
	
	public Color getInvertedColor(Integer markerIdx, Integer sampleIdx) {
		Color color = getColor(markerIdx, sampleIdx);
		
		Color invColor = invertedMap.get(color);
		if (invColor==null) {
			// A channel above 128 maps to 0 and any other to 255, so Color(200, 128, 10) gives
			// Color(0, 255, 255). Alpha is dropped, so the result is opaque.
			invColor = new Color(
	        		(1.0 *  color.getRed())/256.0 > 0.5 ? 0 : 255,
	        		color.getGreen()/256.0 > 0.5 ? 0 : 255,
	        		color.getBlue() /256.0 > 0.5 ? 0 : 255);
			invertedMap.put(color, invColor);
		}
		
        return invColor;
	}
}
