/*
 * Bundles the predicates that classify codominant genotype calls: the five base tests plus one
 * test per genotype class. The no-argument constructor wires each predicate to a static test on
 * CodominantNonNucleotide, and get() hands out a shared instance. The string constants name the
 * per-class statistics, and static helpers turn class counts into frequencies.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.CodominantNonNucleotide;

import java.util.Optional;
import java.util.function.Predicate;

public class CodominantPredicates
		extends AllelePredicates<CodominantNonNucleotide> {

	/**
	 * Built once at class initialisation through the no-argument constructor; every call to get()
	 * returns this same object.
	 */
	private static CodominantPredicates OBJ = new CodominantPredicates();

	public static CodominantPredicates get() {
		return OBJ;
	}

	/**
	 * Class-specific predicates added to the base five; the default constructor sets zero, ones
	 * and twos to isHom1, isHet and isHom2.
	 */
	private final Predicate<Optional<CodominantNonNucleotide>> zeroPredicate;
	private final Predicate<Optional<CodominantNonNucleotide>> onesPredicate;
	private final Predicate<Optional<CodominantNonNucleotide>> twosPredicate;

	public static final String HOM_FREQ_2 = "Hom_freq_2";
	public static final String HOM_COUNT_2 = "Hom_count_2";
	public static final String HOM_2_CLASS = "Hom_2_class";
	public static final String HET_FREQ = "Het_freq";
	public static final String HET_COUNT = "Het_count";
	public static final String HET_CLASS = "Het_class";
	public static final String HOM_FREQ_1 = "Hom_freq_1";
	public static final String HOM_COUNT_1 = "Hom_count_1";
	public static final String HOM_1_CLASS = "Hom_1_class";

	/**
	 * The first five predicates go to AllelePredicates in its parameter order; the last three fill
	 * the class-specific fields.
	 */
	public CodominantPredicates(
			Predicate<Optional<CodominantNonNucleotide>> markerCountP,
			Predicate<Optional<CodominantNonNucleotide>> missingCountP,
			Predicate<Optional<CodominantNonNucleotide>> unexpectedCountP,
			Predicate<Optional<CodominantNonNucleotide>> dataCountP,
			Predicate<Optional<CodominantNonNucleotide>> noDataP,
			Predicate<Optional<CodominantNonNucleotide>> zeroP,
			Predicate<Optional<CodominantNonNucleotide>> onesP,
			Predicate<Optional<CodominantNonNucleotide>> twosP) {
		super(
				markerCountP,
				missingCountP,
				unexpectedCountP,
				dataCountP,
				noDataP);
		zeroPredicate = zeroP;
		onesPredicate = onesP;
		twosPredicate = twosP;
	}

	/**
	 * In the default wiring, an entry counts as unexpected when it fails isAllele.
	 */
	public CodominantPredicates() {
		this(
				o -> CodominantNonNucleotide.isDataAllele(o),
				o -> CodominantNonNucleotide.isMissing(o),
				o -> !CodominantNonNucleotide.isAllele(o),
				o -> CodominantNonNucleotide.isValidAllele(o),
				o -> CodominantNonNucleotide.isEmpty(o),
				o -> CodominantNonNucleotide.isHom1(o),
				o -> CodominantNonNucleotide.isHet(o),
				o -> CodominantNonNucleotide.isHom2(o));
	}

	public Predicate<Optional<CodominantNonNucleotide>> getZeroPredicate() {
		return zeroPredicate;
	}

	public Predicate<Optional<CodominantNonNucleotide>> getOnesPredicate() {
		return onesPredicate;
	}

	public Predicate<Optional<CodominantNonNucleotide>> getTwosPredicate() {
		return twosPredicate;
	}

	/**
	 * Plain ratio, for example 3 zeros out of 10 gives 0.3. A dataCount of 0 gives NaN for 0/0 and
	 * an infinity otherwise; getOnesFreq and getTwosFreq behave the same way.
	 */
	public static final double getZerosFreq(long zerosCount, long dataCount) {
		return ((double) zerosCount) / dataCount;
	}

	public static final double getOnesFreq(long onesCount, long dataCount) {
		return ((double) onesCount) / dataCount;
	}

	public static final double getTwosFreq(long twosCount, long dataCount) {
		return ((double) twosCount) / dataCount;
	}

}
