/*
 * Fixes GENOTYPE to TwoRowGenotype of String, so its metadata recalculators receive those values.
 * RecalculatorParser.getParser checks for this class before OneRowRecalculator.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import com.evlarix.kdxplore.dartviewer.TwoRowGenotype;

import java.util.Map;

public abstract class TwoRowRecalculator extends Recalculator<TwoRowGenotype<String>> {
	public TwoRowRecalculator(String type, String name, String tooltip,
			Map<String, MetaDataRecalculator<TwoRowGenotype<String>, ?>> markerCalculatorNames,
			Map<String, MetaDataRecalculator<TwoRowGenotype<String>, ?>> sampleCalculatorNames) {
		super(type, name, tooltip, markerCalculatorNames, sampleCalculatorNames);
	}
}
