/*
 * Base for metadata recalculators that produce a String. It fixes getTClass to String.class and
 * offers two ready-made instances with fixed behaviour.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class StringMetaDataRecalculator<NAD extends NucleotideArrayData<String>>
		extends MetaDataRecalculator<String, NAD, String> {

	@Override
	public Class<String> getTClass() {
		return String.class;
	}

	/**
	 * The recalculation returns null whatever row data or original value it gets.
	 */
	public static <NAD extends NucleotideArrayData<String>> StringMetaDataRecalculator<NAD> createNotRecalculatable() {
		return new StringMetaDataRecalculator<NAD>() {
			@Override
			public String getRecalculated(NAD arrayData, String origionalValue) {
				return null;
			}
		};
	}

	/**
	 * The recalculation returns the original value unchanged and ignores the row data.
	 */
	public static <NAD extends NucleotideArrayData<String>> StringMetaDataRecalculator<NAD> createNoRecalculationRequired() {
		return new StringMetaDataRecalculator<NAD>() {
			@Override
			public String getRecalculated(NAD arrayData, String origionalValue) {
				return origionalValue;
			}
		};
	}
}
