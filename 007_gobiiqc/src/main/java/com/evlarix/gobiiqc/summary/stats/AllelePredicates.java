/*
 * Holds five predicates over Optional genotype values that the summary-statistics classes use to
 * classify calls, so counts come from stream filters on those predicates. Subclasses pass the
 * predicates in through the constructor and add their own. The string constants are shared names
 * for statistics, and a static helper turns marker and missing counts into a call rate.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.DatasetTypeEnum;

import java.util.Optional;
import java.util.function.Predicate;

public class AllelePredicates<T extends DatasetTypeEnum> {

	/**
	 * Names for the reported statistics; the codominant and dominant subclasses declare further
	 * names of their own.
	 */
	public static final String MAF = "MAF";
	public static final String CALL_RATE = "Call_rate";
	public static final String DATA_COUNT = "Data_count";
	public static final String NO_DATA = "No_data";
	public static final String UNEXPECTED_COUNT = "Unexpected_count";
	public static final String MISSING_COUNT = "Missing_count";
	public static final String SAMPLE_COUNT = "Sample_count";
	public static final String PLATFORM_NAME = "Platform_name";
	public static final String MARKER_NAME = "Marker_name";
	public static final String MINOR_ALLELE = "Minor_allele";
	public static final String MARKER_COUNT = "Marker_count";

	/**
	 * Each predicate tests one Optional entry; the fields are final and set once, so a built
	 * instance never changes how it classifies.
	 */
	private final Predicate<Optional<T>> markerCountPredicate;
	private final Predicate<Optional<T>> missingCountPredicate;
	private final Predicate<Optional<T>> unexpectedCountPredicate;
	private final Predicate<Optional<T>> dataCountPredicate;
	private final Predicate<Optional<T>> noDataPredicate;

	public AllelePredicates(
		Predicate<Optional<T>> markerCountP
		, Predicate<Optional<T>> missingCountP
		, Predicate<Optional<T>> unexpectedCountP
		, Predicate<Optional<T>> dataCountP
		, Predicate<Optional<T>> noDataP) 

	{
		markerCountPredicate = markerCountP;
		missingCountPredicate = missingCountP;
		unexpectedCountPredicate = unexpectedCountP;
		dataCountPredicate = dataCountP;
		noDataPredicate = noDataP;
	}

	public Predicate<Optional<T>> getMarkerCountPredicate() {
		return markerCountPredicate;
	}

	public Predicate<Optional<T>> getMissingCountPredicate() {
		return missingCountPredicate;
	}

	public Predicate<Optional<T>> getUnexpectedCountPredicate() {
		return unexpectedCountPredicate;
	}

	public Predicate<Optional<T>> getDataCountPredicate() {
		return dataCountPredicate;
	}

	public Predicate<Optional<T>> getNoDataPredicate() {
		return noDataPredicate;
	}

	/**
	 * Share of non-missing entries: markerCount 10 and missingCount 2 give 8/10 = 0.8. A
	 * markerCount of zero gives NaN for 0/0 and an infinity otherwise, so callers must handle that
	 * case.
	 */
	public static double getSampleCallRate(long markerCount, long missingCount) {
		return ((double) (markerCount - missingCount)) / markerCount;
	}

}
