/*
 * Base for metadata recalculators that produce a Float. It fixes getTClass to Float.class and
 * offers two ready-made instances with fixed behaviour.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class FloatMetaDataRecalculator<NAD extends NucleotideArrayData<String>>
		extends MetaDataRecalculator<String, NAD, Float> {

	@Override
	public Class<Float> getTClass() {
		return Float.class;
	}

	/**
	 * The recalculation returns null whatever row data or original value it gets.
	 */
	public static <NAD extends NucleotideArrayData<String>> FloatMetaDataRecalculator<NAD> createNotRecalculatable() {
		return new FloatMetaDataRecalculator<NAD>() {
			@Override
			public Float getRecalculated(NAD arrayData, Float origionalValue) {
				return null;
			}
		};
	}

	/**
	 * The recalculation returns the original value unchanged and ignores the row data.
	 */
	public static <NAD extends NucleotideArrayData<String>> FloatMetaDataRecalculator<NAD> createNoRecalculationRequired() {
		return new FloatMetaDataRecalculator<NAD>() {
			@Override
			public Float getRecalculated(NAD arrayData, Float origionalValue) {
				return origionalValue;
			}
		};
	}
}
