/*
 * Limits metadata recalculation to sample-row SNP data; subclasses derive the T value from that
 * data and the original value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class SampleSnpMetaDataRecalculator<T> extends
		MetaDataRecalculator<String, SampleSnpNucleotideArrayData, T> {

	protected SampleSnpMetaDataRecalculator() {
	}

	@Override
	public abstract T getRecalculated(SampleSnpNucleotideArrayData arrayData, T origionalValue);
}
