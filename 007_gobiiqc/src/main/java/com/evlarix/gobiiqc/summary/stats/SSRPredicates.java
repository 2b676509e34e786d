/*
 * Bundles the predicates that classify optional SSR allele pairs for counting. The first five go
 * to AllelePredicates, and the homozygous and heterozygous predicates are kept here. The
 * no-argument constructor wires each slot to a check on SSR_AllelePair, and get() returns one
 * shared instance built that way. Static helpers turn counts into frequencies.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.SSR_AllelePair;

import java.util.Optional;
import java.util.function.Predicate;

public class SSRPredicates extends AllelePredicates<SSR_AllelePair>{
	
	/**
	 * Built once when the class loads, with the default predicates; returned by get().
	 */
	private static SSRPredicates OBJ = new SSRPredicates();
	
	private final Predicate<Optional<SSR_AllelePair>> homPredicate;
	private final Predicate<Optional<SSR_AllelePair>> hetPredicate;

	
	public static final String HOM_FREQ = "Hom_freq";
	public static final String HET_FREQ = "Het_freq";
	public static final String HOM_COUNT = "Hom_count";
	public static final String HET_COUNT = "Het_count";
	
	/**
	 * The first five predicates are passed to AllelePredicates in this order, and only hom and het
	 * are stored here.
	 */
	public SSRPredicates(
			final Predicate<Optional<SSR_AllelePair>> markerCountPredicate,
			final Predicate<Optional<SSR_AllelePair>> missingCountPredicate,
			final Predicate<Optional<SSR_AllelePair>> unexpectedCountPredicate,
			
			final Predicate<Optional<SSR_AllelePair>> dataCountPredicate,
			final Predicate<Optional<SSR_AllelePair>> noDataPredicate, 
			final Predicate<Optional<SSR_AllelePair>> homPredicate, 
			final Predicate<Optional<SSR_AllelePair>> hetPredicate
			) {
		super(markerCountPredicate, missingCountPredicate, unexpectedCountPredicate, dataCountPredicate, noDataPredicate );
		this.homPredicate = homPredicate;
		this.hetPredicate = hetPredicate;
	}
	
	public SSRPredicates() {
		
		// Marker count accepts whatever SSR_AllelePair.isEmpty rejects, and unexpected accepts
		// only absent values.
		this(
			optionalValue -> !SSR_AllelePair.isEmpty(optionalValue),
			optionalValue -> SSR_AllelePair.isMissing(optionalValue),
			optionalValue -> !optionalValue.isPresent(),
			
			optionalValue -> SSR_AllelePair.isPairValue(optionalValue),
			optionalValue -> SSR_AllelePair.isEmpty(optionalValue),
			optionalValue -> SSR_AllelePair.isHomozygous(optionalValue),
			optionalValue -> SSR_AllelePair.isHeterozygous(optionalValue)
			);
	}
	

	
	public Predicate<Optional<SSR_AllelePair>> getHomPredicate() {
		return homPredicate;
	}

	public Predicate<Optional<SSR_AllelePair>> getHetPredicate() {
		return hetPredicate;
	}

	/**
	 * Double division with no guard, so callers must pass dataCount > 0; a zero gives NaN for 0/0
	 * or infinity otherwise. For example, 3 and 4 give 0.75.
	 */
	public static final double getHomFreq(long homCount, long dataCount) {
		return ((double) homCount) / ((double) dataCount);
	}
	
	public static final double getHetFreq(long hetCount, long dataCount) {
		return ((double) hetCount)/((double) dataCount);
	}

	public static SSRPredicates get() {
		return OBJ;
	}
	

}
