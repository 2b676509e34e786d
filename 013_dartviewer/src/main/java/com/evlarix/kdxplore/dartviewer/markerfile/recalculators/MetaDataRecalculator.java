/*
 * Derives a metadata value of type T from row data and the original value, and reports the class
 * of T.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class MetaDataRecalculator<GENOTYPE, NAD extends NucleotideArrayData<GENOTYPE>, T> {

	protected MetaDataRecalculator() {
	}

	public abstract T getRecalculated(NAD arrayData, T origionalValue);

	public abstract Class<T> getTClass();
}
