/*
 * Names a sample-level calculator; the package-private constructor lets only this package, e.g.
 * Recalculator.toSampleMap, create one.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public class SampleCalculatorName extends CalculatorName {
	SampleCalculatorName(String name) {
		super(name);
	}
}
