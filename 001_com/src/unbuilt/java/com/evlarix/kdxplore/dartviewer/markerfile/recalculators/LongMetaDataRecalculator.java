/*
 * Provides two ready-made Long recalculators as anonymous subclasses. One always returns null, and
 * the other returns the original value unchanged. Neither reads the filtered call values, so their
 * cost does not depend on the list size.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.List;

/**
 * Helper class for minimal MetaDataRecalculators on longs.
 */
public abstract class LongMetaDataRecalculator<GENOTYPE>
		extends MetaDataRecalculator<GENOTYPE, Long> {
	public static <GENOTYPE> LongMetaDataRecalculator<GENOTYPE> createNotRecalculatable() {
		return new LongMetaDataRecalculator<GENOTYPE>() {
			@Override
			public Long getRecalculated(List<GENOTYPE> filteredCallValues, Long origionalValue) {
				// This result implements neither NotRecalculatable nor NoRecalulationRequired, so
				// callers can recognise it only by this null return.
				return null;
			}
		};
	}

	public static <GENOTYPE> LongMetaDataRecalculator<GENOTYPE> createNoRecalculationRequired() {
		return new LongMetaDataRecalculator<GENOTYPE>() {
			@Override
			public Long getRecalculated(List<GENOTYPE> filteredCallValues, Long origionalValue) {
				// Passes the input through as-is, so a null original comes back as null.
				return origionalValue;
			}
		};
	}
}
