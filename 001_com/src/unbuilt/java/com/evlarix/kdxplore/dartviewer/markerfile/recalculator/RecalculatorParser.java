/*
 * Defines what a recalculation reads from the genotype data: filtered lists of calls for one
 * sample or one marker, the value used for a missing call, and the metadata recalculators
 * registered under marker and sample calculator names. getParser is the entry point. It picks a
 * one-row or two-row implementation from the recalculator's runtime class and passes in the
 * callbacks that read marker genotypes and sample data. The default methods return the same
 * recalculator maps with GENOTYPE widened to a wildcard, for callers that do not know the genotype
 * type.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculator;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.TypedRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerCalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleCalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.TwoRowRecalculator;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public interface RecalculatorParser<GENOTYPE> {

	/**
	 * Only the one-row parser receives getMarkerGenotypes, a function from an Integer and a
	 * collection of Integers to a list of strings. The two-row parser receives only the
	 * sample-data supplier, so any change to that callback affects only the one-row path.
	 */
	static RecalculatorParser<?> getParser(Recalculator<?> recalculator,
			BiFunction<Integer, Collection<Integer>, List<String>> getMarkerGenotypes, Supplier<SampleData<String>[]> getSampleData) {
		if (recalculator instanceof TwoRowRecalculator) {
			return new MarkerFile.TwoRowRecalculatorParser((TwoRowRecalculator) recalculator, getSampleData);
		} else if (recalculator instanceof OneRowRecalculator) {
			return new MarkerFile.OneRowRecalculatorParser((OneRowRecalculator) recalculator, getMarkerGenotypes, getSampleData);
		}
		// Any Recalculator that extends neither TwoRowRecalculator nor OneRowRecalculator fails
		// here at runtime, so a new recalculator family needs its own branch above.
		throw new RuntimeException("Unknown recalculator type: " + recalculator.getClass());
	}

	/**
	 * The predicate overload filters by testing each position, while the collection overload below
	 * takes an explicit set of positions to use.
	 */
	List<GENOTYPE> getFilteredSamples(int samplePos, IntPredicate rowFilter);

	List<GENOTYPE> getFilteredSamples(int samplePos, Collection<Integer> posFilter);

	List<GENOTYPE> getFilteredMarkers(int markerPos, Collection<Integer> rowFilter);

	MetaDataRecalculator<GENOTYPE, ?> getSampleMetaDataRecalculator(SampleCalculatorName sampleCalculatorName);

	MetaDataRecalculator<GENOTYPE, ?> getMarkerMetaDataRecalculator(MarkerCalculatorName markerCalculatorName);

	MetaDataRecalculator<GENOTYPE, ?> getMetaDataRecalculator(CalculatorName calculatorName);

	Map<MarkerCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> getAllMarkerMetaDataRecalculators();

	Map<SampleCalculatorName, MetaDataRecalculator<GENOTYPE, ?>> getAllSampleMetaDataRecalculators();

	GENOTYPE getMissing();

	/**
	 * Builds a new map rather than casting. Collectors.toMap throws NullPointerException if any
	 * recalculator value is null, and keys cannot clash because they come from an existing map's
	 * key set.
	 */
	default Map<MarkerCalculatorName, MetaDataRecalculator<?, ?>> getAllMarkerMetaDataRecalculatorsUnknownGenotype() {
		return getAllMarkerMetaDataRecalculators().entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
	}

	default Map<SampleCalculatorName, MetaDataRecalculator<?, ?>> getAllSampleMetaDataRecalculatorsUnknownGenotype() {
		return getAllSampleMetaDataRecalculators().entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
	}

	TypedRecalculator<?> getMarkerTypedRecalculator(MarkerCalculatorName markerCalculatorName);

	TypedRecalculator<?> getSampleTypedRecalculator(SampleCalculatorName sampleCalculatorName);
}
