/*
 * Names a marker-level calculator; the package-private constructor lets only this package, e.g.
 * Recalculator.toMarkerMap, create one.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public class MarkerCalculatorName extends CalculatorName {
	MarkerCalculatorName(String name) {
		super(name);
	}
}
