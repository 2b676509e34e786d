/*
 * Builds the seven predicates that classify optional two-letter calls for per-sample statistics,
 * deriving each from the lists of a TwoLetterTypeWrapper. The first five go to AllelePredicates,
 * and the hom and het predicates are kept here. Two shared instances, one over a non-phased and
 * one over a phased wrapper, are created when the class loads and returned by getNonPhased and
 * getPhased. The string constants are labels such as Hom_1_freq for these statistics.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.TwoLetter;

import java.util.Optional;
import java.util.function.Predicate;

public class TwoLetterPredicates extends AllelePredicates<TwoLetter>{
	
	/**
	 * Built once when the class loads, together with its wrapper.
	 */
	private static TwoLetterPredicates OBJ_NON_PHASED = 
			new TwoLetterPredicates(new NonPhasedTwoLetterTypeWrapper());
	
	private static TwoLetterPredicates OBJ_PHASED = 
			new TwoLetterPredicates(new PhasedTwoLetterTypeWrapper());
	
	private final Predicate<Optional<TwoLetter>> homPredicate;
	private final Predicate<Optional<TwoLetter>> hetPredicate;

	
	public static final String HOM_2_FREQ = "Hom_2_freq";
	public static final String HOM_2_COUNT = "Hom_2_count";
	public static final String HOM_2_CLASS = "Hom_2_class";
	public static final String HET_FREQ = "Het_freq";
	public static final String HET_COUNT = "Het_count";
	public static final String HET_CLASS = "Het_class";
	public static final String HOM_1_FREQ = "Hom_1_freq";
	public static final String HOM_1_COUNT = "Hom_1_count";
	public static final String HOM_1_CLASS = "Hom_1_class";
	public static final String HOM_COUNT = "Hom_count";
	public static final String HOM_FREQ = "Hom_freq";
	
	/**
	 * The first five predicates go to AllelePredicates in this order, and only hom and het are
	 * stored here.
	 */
	public TwoLetterPredicates(
			final Predicate<Optional<TwoLetter>> markerCountPredicate,
			final Predicate<Optional<TwoLetter>> missingCountPredicate,
			final Predicate<Optional<TwoLetter>> unexpectedCountPredicate,
			
			final Predicate<Optional<TwoLetter>> dataCountPredicate,
			final Predicate<Optional<TwoLetter>> noDataPredicate, 
			final Predicate<Optional<TwoLetter>> homPredicate, 
			final Predicate<Optional<TwoLetter>> hetPredicate
			) {
		super(markerCountPredicate, missingCountPredicate, unexpectedCountPredicate, dataCountPredicate, noDataPredicate );
		this.homPredicate = homPredicate;
		this.hetPredicate = hetPredicate;
	}
	
	public TwoLetterPredicates(final TwoLetterTypeWrapper twoLetterTypeWrapper) {
		
		// Marker count and no-data are exact complements, so every value, absent ones included,
		// falls in exactly one of them. Unexpected accepts only absent values, unlike
		// TwoLetterMarkerSummaryStats.getUnexpectedCount, which also counts present values outside
		// alleles. Hom and het reject absent values before checking the wrapper's lists.
		this(
			optionalValue -> twoLetterTypeWrapper.isDataAllele(optionalValue),
			optionalValue -> twoLetterTypeWrapper.isMissing(optionalValue),
			optionalValue -> !optionalValue.isPresent(),
			
			optionalValue -> getDataCount(twoLetterTypeWrapper, optionalValue),
			
			optionalValue -> !twoLetterTypeWrapper.isDataAllele(optionalValue),
			
			optionalValue -> optionalValue.isPresent() ?
					twoLetterTypeWrapper.homozygotes.contains(optionalValue.get()) : false,
						
			optionalValue -> optionalValue.isPresent() ?
					twoLetterTypeWrapper.heterozygotes.contains(optionalValue.get()) : false
			);
	}

	/**
	 * Data means a present value in validAlleles, not dataAlleles, so the data and marker counts
	 * can differ for the same collection.
	 */
	private static boolean getDataCount(
			TwoLetterTypeWrapper twoLetterTypeWrapper, Optional<TwoLetter> optionalValue) 
	{
		return optionalValue.isPresent() ? 
				twoLetterTypeWrapper.validAlleles.contains(optionalValue.get()) : false;
	}

	public Predicate<Optional<TwoLetter>> getHomPredicate() {
		return homPredicate;
	}

	public Predicate<Optional<TwoLetter>> getHetPredicate() {
		return hetPredicate;
	}

	public static TwoLetterPredicates getNonPhased() {
		return OBJ_NON_PHASED;
	}
	
	public static TwoLetterPredicates getPhased() {
		return OBJ_PHASED;
	}

}
