/*
 * Base for a recalculator family. It is a MarkerType that holds a tooltip and two maps of metadata
 * recalculators, one keyed by marker calculator name and one by sample calculator name, both built
 * once in the constructor from string-keyed maps. Subclasses supply the missing-call values and
 * the monomorph default. Static helpers compute the fraction of values that match a predicate and
 * a population standard deviation.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import com.evlarix.kdxplore.dartviewer.coloring.SupportedColoringSchemes;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class Recalculator<GENOTYPE> extends MarkerType implements SupportedColoringSchemes {
	public static final String UNKNOWN = "???";

	static public <GENOTYPE> float averageOf(List<GENOTYPE> filteredCallValues,
			Predicate<? super GENOTYPE> mapper) {
		return averageOf(filteredCallValues.stream(), mapper);
	}

	static public <T> float averageOf(Stream<T> filteredCallValues,
			Predicate<? super T> mapper) {
		// Each value becomes 1.0 or 0.0, so the mean is the fraction that match. For example,
		// three values with one match give 0.33333334f.
		List<Double> map = filteredCallValues.map(e -> mapper.test(e) ? 1.0d : 0.0d)
				.collect(Collectors.toList());
		// An empty input gives NaN, not 0, so callers must check with Float.isNaN before
		// comparing.
		if (map.isEmpty()) {
			return Float.NaN;
		}
		return (float) map.stream().mapToDouble(e -> e).average().getAsDouble();
	}

	protected static final String ONE_STRING = "1";

	protected static final String ZERO_STRING = "0";

	/**
	 * Passes any value except exactly "0"; a null element throws NullPointerException.
	 */
	protected static final Predicate<String> NO_ZEROS_FILTER = e -> !e.equals(ZERO_STRING);

	/**
	 * Population standard deviation, dividing by n rather than n - 1. For {1, 3}, mean 2, squares
	 * sum 2, divided by 2 is 1. An empty list yields 0.
	 */
	public static double getSd(List<Double> values) {
		if (values.isEmpty()) {
			return 0;
		}
		double average = values.stream().mapToDouble(it -> it).average().getAsDouble();
		return Math.sqrt(values.stream().mapToDouble(x -> (x - average) * (x - average)).sum() // (x - average)^2
				/ values.size());
	}

	private final Map<MarkerCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> markerMetaDataRecalculators;

	private final Map<SampleCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> sampleMetaDataRecalculators;

	private final String tooltip;

	public Recalculator(String type, String name, String tooltip,
			Map<String, MetaDataRecalculator<GENOTYPE, ?>> markerCalculatorNames,
			Map<String, MetaDataRecalculator<GENOTYPE, ?>> sampleCalculatorNames) {
		super(type, name);
		// A null value in either input map makes Collectors.toMap throw NullPointerException
		// during construction.
		this.markerMetaDataRecalculators = toMarkerMap(markerCalculatorNames);
		this.sampleMetaDataRecalculators = toSampleMap(sampleCalculatorNames);
		this.tooltip = tooltip;
	}

	public MetaDataRecalculator<GENOTYPE, ?> getMarkerMetaDataRecalculator(
			MarkerCalculatorName markerCalculatorName) {
		// Returns null for a name with no registered recalculator.
		return markerMetaDataRecalculators.get(markerCalculatorName);
	}

	public MetaDataRecalculator<GENOTYPE, ?> getSampleMetaDataRecalculator(
			SampleCalculatorName sampleCalculatorName) {
		return sampleMetaDataRecalculators.get(sampleCalculatorName);
	}

	public static String getUnknown() {
		return UNKNOWN;
	}

	public Map<MarkerCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> getMarkerMetaDataRecalculators() {
		// Returns the stored map itself, not a copy, so callers share it with this recalculator.
		return markerMetaDataRecalculators;
	}

	public Map<SampleCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> getSampleMetaDataRecalculators() {
		return sampleMetaDataRecalculators;
	}

	/**
	 * The String form of the missing value, kept separate from getMissing, whose type is GENOTYPE.
	 */
	public abstract String getMissingSingleton();

	public abstract GENOTYPE getMissing();

	public String getTooltip() {
		return tooltip;
	}

	protected static <GENOTYPE> Map<MarkerCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> toMarkerMap(
			Map<String, MetaDataRecalculator<GENOTYPE, ?>> markerCalculatorNames) {
		return markerCalculatorNames.entrySet().stream()
				.collect(Collectors.toMap(e -> new MarkerCalculatorName(e.getKey()), e -> e.getValue()));
	}

	protected static <GENOTYPE> Map<SampleCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> toSampleMap(
			Map<String, MetaDataRecalculator<GENOTYPE, ?>> sampleCalculatorNames) {
		return sampleCalculatorNames.entrySet().stream()
				.collect(Collectors.toMap(e -> new SampleCalculatorName(e.getKey()), e -> e.getValue()));
	}

	public abstract boolean isMonomorphEnabledByDefault();
}
