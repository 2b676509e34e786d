/*
 * Base for recalculators that also act as marker types. The constructor takes string-keyed maps of
 * metadata recalculators for marker rows and for sample rows. It wraps each key as a
 * MarkerCalculatorName or SampleCalculatorName and stores the result with a tooltip. Callers later
 * fetch one recalculator by its wrapped name, or a whole map. Subclasses supply the colouring
 * schemes for a marker row and say whether the monomorph option starts enabled. The static
 * averageOf helper turns a stream into the share of its values that pass a predicate.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class Recalculator<MarkerNAD extends NucleotideArrayData<String>, SampleNAD extends NucleotideArrayData<String>>
		extends MarkerType {

	/**
	 * Helper method for generating averages, where a code that is to be
	 * averaged should return {@code true} when tested by {@code mapper}.
	 * Returns {@code Float.NaN} when there are no values.
	 */
	public static <T> float averageOf(
			Stream<T> filteredCallValues,
			Predicate<? super T> mapper) {

		//@formatter:off
		List<Double> one = filteredCallValues
			.map( g -> mapper.test(g) ? 1.0 : 0.0 )
			.collect(Collectors.toList())
		;
		//@formatter:on

		if (one.isEmpty()) {
			// The stream had no elements. average() would then be empty, and getAsDouble below
			// would throw, so NaN is returned instead.
			return Float.NaN;
		}
		// Each value counts as 1 or 0, so the mean is the fraction that passed. For example, with
		// four values of which three pass, (1+1+1+0)/4 gives 0.75.
		return (float) one.stream().mapToDouble(a -> a).average().getAsDouble();
	}

	/**
	 * Keyed by the wrapped names built in the constructor, so lookups must use that same wrapper
	 * type rather than the raw string.
	 */
	private final Map<MarkerCalculatorName, MetaDataRecalculator<String, MarkerNAD, ?>> markerMetaDataRecalculators;

	private final Map<SampleCalculatorName, MetaDataRecalculator<String, SampleNAD, ?>> sampleMetaDataRecalculators;

	private final String tooltip;

	public Recalculator(String identifier, String name, String toooltip,
			Map<String, MetaDataRecalculator<String, MarkerNAD, ?>> markerMetaDataRecalculators,
			Map<String, MetaDataRecalculator<String, SampleNAD, ?>> sampleMetaDataRecalculators) {

		super(identifier, name);

		// Collectors.toMap builds a new map, so later changes to the argument map are not seen
		// here. It throws if any recalculator value is null.
		this.markerMetaDataRecalculators = markerMetaDataRecalculators.entrySet()
				.stream()
				.collect(Collectors.toMap(e -> new MarkerCalculatorName(e.getKey()), e -> e.getValue()));

		this.sampleMetaDataRecalculators = sampleMetaDataRecalculators.entrySet()
				.stream()
				.collect(Collectors.toMap(e -> new SampleCalculatorName(e.getKey()), e -> e.getValue()));

		this.tooltip = toooltip;
	}

	/**
	 * Returns null when no recalculator was registered under that name.
	 */
	public MetaDataRecalculator<String, MarkerNAD, ?> getMarkerMetaDataRecalculator(
			MarkerCalculatorName markerCalculatorName) {

		return this.markerMetaDataRecalculators.get(markerCalculatorName);
	}

	public MetaDataRecalculator<String, SampleNAD, ?> getSampleMetaDataRecalculator(
			SampleCalculatorName sampleCalculatorName) {

		return this.sampleMetaDataRecalculators.get(sampleCalculatorName);
	}

	/**
	 * Returns the map built in the constructor itself, not a copy.
	 */
	public Map<MarkerCalculatorName, MetaDataRecalculator<String, MarkerNAD, ?>> getMarkerMetaDataRecalculators() {
		return markerMetaDataRecalculators;
	}

	public Map<SampleCalculatorName, MetaDataRecalculator<String, SampleNAD, ?>> getSampleMetaDataRecalculators() {
		return sampleMetaDataRecalculators;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	/**
	 * retrieve the color scheme for the given marker row
	 * 
	 * @param markerData
	 *            singular row of a marker markerfile
	 * @return list of color schemes for the row
	 */
	public abstract List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(
			MarkerData<MarkerNAD, SampleNAD> markerData);

	public abstract boolean isMonomorphEnabledByDefault();
}
