/*
 * Base class for computing a metadata value of type T from filtered genotype calls and the value
 * it replaces.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.List;

public abstract class MetaDataRecalculator<GENOTYPE, T> {

	protected MetaDataRecalculator() {
	}

	public abstract T getRecalculated(List<GENOTYPE> filteredCallValues, T origionalValue);
}
