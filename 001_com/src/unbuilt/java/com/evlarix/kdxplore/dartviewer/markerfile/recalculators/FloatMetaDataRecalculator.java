/*
 * Provides two ready-made Float recalculators as anonymous subclasses. One always returns null,
 * and the other returns the original value unchanged. Neither reads the filtered call values, so
 * their cost does not depend on the list size.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.List;

/**
 * Helper class for minimal MetaDataRecalculators on floats
 */
public abstract class FloatMetaDataRecalculator<GENOTYPE>
		extends MetaDataRecalculator<GENOTYPE, Float> {
	public static <GENOTYPE> FloatMetaDataRecalculator<GENOTYPE> createNotRecalculatable() {
		return new FloatMetaDataRecalculator<GENOTYPE>() {
			@Override
			public Float getRecalculated(List<GENOTYPE> filteredCallValues, Float origionalValue) {
				// This result implements neither NotRecalculatable nor NoRecalulationRequired, so
				// callers can recognise it only by this null return.
				return null;
			}
		};
	}

	public static <GENOTYPE> FloatMetaDataRecalculator<GENOTYPE> createNoRecalculationRequired() {
		return new FloatMetaDataRecalculator<GENOTYPE>() {
			@Override
			public Float getRecalculated(List<GENOTYPE> filteredCallValues, Float origionalValue) {
				// Passes the input through as-is, so a null original comes back as null.
				return origionalValue;
			}
		};
	}
}
