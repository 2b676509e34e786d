/*
 * Tags String recalculators with marker interfaces so callers can tell, by type, a value that
 * needs no recalculation from one that cannot be recalculated. Both getRecalculated methods return
 * null, so the interface carries the distinction, not the result. Each factory method returns a
 * new instance of one of the two nested classes.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.List;

public abstract class StringMetaDataRecalculator<GENOTYPE>
		extends MetaDataRecalculator<GENOTYPE, String> {
	public static class NoRecalculationMetaDataRecalculator<GENOTYPE>
			extends StringMetaDataRecalculator<GENOTYPE>
			implements NoRecalulationRequired<GENOTYPE, String> {
		@Override
		public String getRecalculated(List<GENOTYPE> filteredCallValues, String origionalValue) {
			return null;
		}
	}

	public static class NotRecalculatableMetaDataRecalculator<GENOTYPE>
			extends StringMetaDataRecalculator<GENOTYPE>
			implements NotRecalculatable<GENOTYPE, String> {
		@Override
		public String getRecalculated(List<GENOTYPE> filteredCallValues, String origionalValue) {
			return null;
		}
	}

	/**
	 * This value cannot be recalculated
	 */
	public static <GENOTYPE> MetaDataRecalculator<GENOTYPE, String> createNotRecalculatable() {
		return new NotRecalculatableMetaDataRecalculator<>();
	}

	/**
	 * This value needs no recalculation
	 */
	public static <GENOTYPE> MetaDataRecalculator<GENOTYPE, String> createNoRecalculationRequired() {
		return new NoRecalculationMetaDataRecalculator<>();
	}
}
