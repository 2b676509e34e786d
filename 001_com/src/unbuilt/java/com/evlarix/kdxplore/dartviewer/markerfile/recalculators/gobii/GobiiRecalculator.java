/*
 * Abstract base for recalculators that work on one row of a hapmap-style marker table and describe
 * their allele columns as `RefAndAlt` and `MinorAllele`. It passes the marker type, display name,
 * tooltip and the two metadata recalculator maps straight to `OneRowRecalculator`. It fixes the
 * allele labels and the coloring schemes offered, and gives subclasses small static helpers. Each
 * concrete subclass must decide what counts as a valid set of genotype strings.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.gobiiqc.hapmap.types.DatasetTypeEnum;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MinorAllele;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.RefAndAlt;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public abstract class GobiiRecalculator
		extends OneRowRecalculator
		implements MinorAllele, RefAndAlt {

	public GobiiRecalculator(
			String markerType,
			String name,
			String tooltip, 
			Map<String, MetaDataRecalculator<String, ?>> markerMetaDataRecalculators,
			Map<String, MetaDataRecalculator<String, ?>> sampleMetaDataRecalculators) {
		super(markerType, name, tooltip, markerMetaDataRecalculators, sampleMetaDataRecalculators);
	}
	
	/**
	 * Turns NaN into 0 so ratios from empty input display as zero, e.g. 0f/0f gives 0; any other
	 * value, infinities included, passes through.
	 */
	protected static float checkNAN(final float f) {
		return Float.isNaN(f) ? 0 : f;
	}
	
	@Override
	public List<ColoringScheme> getSupportedColoringScehemes() {
		// Only these three schemes are offered, in this order; any other `ColoringScheme` constant
		// is left out for every subclass.
		return Arrays.asList(
				ColoringScheme.MAPPED,
				ColoringScheme.REF_ALT,
				ColoringScheme.MAF
				);
	}
	
	/**
	 * The ref and alt labels name the two homozygous class columns, which the ref/alt coloring is
	 * taken from.
	 */
	@Override
	public String getRefAlleleLabel() {
		return "Hom_1_class";
	}

	@Override
	public String getAltAlleleLabel() {
		return "Hom_2_class";
	}
	
	@Override
	public String getMinorAlleleDisplayName() {
		return "Minor_allele";
	}
	
	/**
	 * Returns true when every genotype string can be read by the subclass's format; each subclass
	 * defines what that means.
	 */
	public abstract boolean isValuesValid(Collection<String> genotypes);
	
	/**
	 * A null type gives an empty string instead of throwing, so callers can compare or print it
	 * directly.
	 */
	protected static String asString(DatasetTypeEnum dte) {
		return dte==null ? "" : dte.toString();
	}

	/**
	 * Linear scan returning the first element whose extracted string equals `s`, or empty if none
	 * matches or `v` is empty; `getValue` must not return null, since `equals` is called on its
	 * result.
	 */
	protected static <E> Optional<E> lookup(E[] v, Function<E, String> getValue, String s) {
		for(E e : v) {
			if(getValue.apply(e).equals(s)) {
				return Optional.of(e);
			}
		}
		return Optional.empty();
	}

}
