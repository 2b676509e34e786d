/*
 * Base for metadata recalculators that produce a Long. It fixes getTClass to Long.class and offers
 * two ready-made instances with fixed behaviour.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class LongMetaDataRecalculator<NAD extends NucleotideArrayData<String>>
		extends MetaDataRecalculator<String, NAD, Long> {

	@Override
	public Class<Long> getTClass() {
		return Long.class;
	}

	/**
	 * The recalculation returns null whatever row data or original value it gets.
	 */
	public static <NAD extends NucleotideArrayData<String>> LongMetaDataRecalculator<NAD> createNotRecalculatable() {
		return new LongMetaDataRecalculator<NAD>() {
			@Override
			public Long getRecalculated(NAD arrayData, Long origionalValue) {
				return null;
			}
		};
	}

	/**
	 * The recalculation returns the original value unchanged and ignores the row data.
	 */
	public static <NAD extends NucleotideArrayData<String>> LongMetaDataRecalculator<NAD> createNoRecalculationRequired() {
		return new LongMetaDataRecalculator<NAD>() {
			@Override
			public Long getRecalculated(NAD arrayData, Long origionalValue) {
				return origionalValue;
			}
		};
	}
}
