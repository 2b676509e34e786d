/*
 * Fixes GENOTYPE to a plain String and passes the name-keyed metadata maps unchanged to
 * Recalculator, which rekeys them by marker and sample calculator name.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.Map;

public abstract class OneRowRecalculator extends Recalculator<String> {
	public OneRowRecalculator(String type, String name, String tooltip,
			Map<String, MetaDataRecalculator<String, ?>> markerCalculatorNames,
			Map<String, MetaDataRecalculator<String, ?>> sampleCalculatorNames) {
		super(type, name, tooltip, markerCalculatorNames, sampleCalculatorNames);
	}
}
