/*
 * Bundles the predicates that classify dominant genotype calls: the five base tests plus a zero
 * test and a one test. The no-argument constructor wires each predicate to a static test on
 * DominantNonNucleotide, and get() returns a shared instance built at class initialisation. The
 * string constants name presence and absence statistics.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.DominantNonNucleotide;

import java.util.Optional;
import java.util.function.Predicate;

public class DominantPredicates extends AllelePredicates<DominantNonNucleotide> {

	public static final String PRESENCE_FREQ = "Presence_freq";
	public static final String PRESENCE_COUNT = "Presence_count";
	public static final String ABSENCE_FREQ = "Absence_freq";
	public static final String ABSENCE_COUNT = "Absence_count";

	/**
	 * Created during class initialisation through the no-argument constructor and handed out by
	 * get().
	 */
	private static DominantPredicates OBJ = new DominantPredicates();

	private final Predicate<Optional<DominantNonNucleotide>> zeroPredicate;
	private final Predicate<Optional<DominantNonNucleotide>> onesPredicate;

	/**
	 * The first five predicates go to AllelePredicates in its parameter order; the last two set
	 * the zero and one fields.
	 */
	public DominantPredicates(
		Predicate<Optional<DominantNonNucleotide>> markerCountP,
		Predicate<Optional<DominantNonNucleotide>> missingCountP,
		Predicate<Optional<DominantNonNucleotide>> unexpectedCountP,
		Predicate<Optional<DominantNonNucleotide>> dataCountP,
		Predicate<Optional<DominantNonNucleotide>> noDataP,
		Predicate<Optional<DominantNonNucleotide>> zeroP,
		Predicate<Optional<DominantNonNucleotide>> onesP) {
		super(
			markerCountP,
			missingCountP,
			unexpectedCountP,
			dataCountP,
			noDataP);

		zeroPredicate = zeroP;
		onesPredicate = onesP;
	}

	public DominantPredicates() {
		// An entry counts as unexpected when it fails isAllele; zero and one map to isZero and
		// isOne.
		this(
			o -> DominantNonNucleotide.isDataAllele(o),
			o -> DominantNonNucleotide.isMissing(o),
			o -> !DominantNonNucleotide.isAllele(o),
			o -> DominantNonNucleotide.isValidAllele(o),
			o -> DominantNonNucleotide.isEmpty(o),
			o -> DominantNonNucleotide.isZero(o),
			o -> DominantNonNucleotide.isOne(o));
	}

	public Predicate<Optional<DominantNonNucleotide>> getZeroPredicate() {
		return zeroPredicate;
	}

	public Predicate<Optional<DominantNonNucleotide>> getOnesPredicate() {
		return onesPredicate;
	}

	public static DominantPredicates get() {
		return OBJ;
	}

}
