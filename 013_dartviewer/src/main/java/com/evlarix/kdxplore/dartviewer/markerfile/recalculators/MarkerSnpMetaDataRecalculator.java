/*
 * Limits metadata recalculation to marker-row SNP data; subclasses derive the T value from that
 * data and the original value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class MarkerSnpMetaDataRecalculator<T> extends
		MetaDataRecalculator<String, MarkerSnpNucleotideArrayData, T> {

	protected MarkerSnpMetaDataRecalculator() {
	}

	@Override
	public abstract T getRecalculated(MarkerSnpNucleotideArrayData arrayData, T origionalValue);
}
