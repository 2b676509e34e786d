/*
 * Computes per-marker summary statistics over a collection of optional codominant genotype calls,
 * and each method streams the whole collection again rather than caching counts. Counts come
 * either from static tests on CodominantNonNucleotide or from a CodominantPredicates instance.
 * Frequencies divide by the valid count and return 0 when that count is zero. Minor allele and MAF
 * use allele dosage, counting two copies per homozygote and one per heterozygote. The
 * getSamples...Freq methods map a NaN result to zero.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.CodominantNonNucleotide;
import com.evlarix.gobiiqc.summary.stats.freq.HetFreq;
import com.evlarix.gobiiqc.summary.stats.freq.HomFreq;

import java.util.Collection;
import java.util.Optional;

public class CodomMarkerSummaryStats implements MarkerSummaryStats<CodominantNonNucleotide> {

	/**
	 * Built with the default predicates; it has only final fields, so one instance can serve every
	 * call.
	 */
	private final CodominantPredicates predicates = new CodominantPredicates();

	public static final String HOM_FREQ_2 = "Hom_freq_2";

	public static final String HOM_COUNT_2 = "Hom_count_2";

	public static final String HET_FREQ = "Het_freq";

	public static final String HET_COUNT = "Het_count";

	public static final String HOM_FREQ_1 = "Hom_freq_1";

	public static final String HOM_COUNT_1 = "Hom_count_1";

	/**
	 * Counts entries that pass the data-allele test; this count is the denominator of getCallRate.
	 */
	public long getSampleCount(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> CodominantNonNucleotide.isDataAllele(o))
				.count();
	}

	public long getMissingCount(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> CodominantNonNucleotide.isMissing(o))
				.count();
	}

	/**
	 * Counts only empty Optionals; any present value is excluded, whatever its class.
	 */
	public long getUnexpectedCount(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> !o.isPresent())
				.count();
	}

	public long getNoData(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> CodominantNonNucleotide.isEmpty(o))
				.count();
	}

	/**
	 * The three class getters ignore their argument and return fixed constants, so the result is
	 * the same for any collection.
	 */
	public CodominantNonNucleotide getHom1Class(Collection<Optional<CodominantNonNucleotide>> values) {
		return CodominantNonNucleotide.HOM1;
	}

	public CodominantNonNucleotide getHetClass(Collection<Optional<CodominantNonNucleotide>> values) {
		return CodominantNonNucleotide.HET;
	}

	public CodominantNonNucleotide getHom2Class(Collection<Optional<CodominantNonNucleotide>> values) {
		return CodominantNonNucleotide.HOM2;
	}

	/**
	 * Absent entries are dropped first so that get() on the Optional cannot throw; getHetCount and
	 * getHom2Count follow the same pattern.
	 */
	public long getHom1Count(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> o.isPresent())
				.filter(o -> (o.get().equals(CodominantNonNucleotide.HOM1)))
				.count();
	}

	public long getHetCount(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> o.isPresent())
				.filter(o -> (o.get().equals(CodominantNonNucleotide.HET)))
				.count();
	}

	public long getHom2Count(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> o.isPresent())
				.filter(o -> (o.get().equals(CodominantNonNucleotide.HOM2)))
				.count();
	}

	/**
	 * Counts entries that pass the valid-allele test; this count is the denominator of every
	 * frequency, minor-allele and MAF method below.
	 */
	public long getDataCount(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> CodominantNonNucleotide.isValidAllele(o))
				.count();
	}

	/**
	 * Ratio of valid entries to data-allele entries, for example 9 valid out of 12 gives 0.75; an
	 * empty collection, or one with no data-allele entries, gives 0 instead of NaN.
	 */
	public float getCallRate(Collection<Optional<CodominantNonNucleotide>> values) {
		final float rv;
		long sampleCount = getSampleCount(values);
		if (sampleCount != 0) {
			rv = ((float) getDataCount(values)) / sampleCount;
		} else {
			rv = 0f;
		}
		return rv;
	}

	/**
	 * Share of valid entries that are HOM1, for example 3 of 10 gives 0.3; zero valid entries give
	 * 0. Both branches are already float, so the outer cast changes nothing.
	 */
	public float getHom1Freq(Collection<Optional<CodominantNonNucleotide>> values) {
		long dataCount = getDataCount(values);
		return (float) (dataCount > 0
				? ((float) getHom1Count(values)) / dataCount
				: 0f);
	}

	public float getHom2Freq(Collection<Optional<CodominantNonNucleotide>> values) {
		long dataCount = getDataCount(values);
		return (float) (dataCount > 0
				? ((float) getHom2Count(values)) / dataCount
				: 0f);
	}

	public float getHetFreq(Collection<Optional<CodominantNonNucleotide>> values) {
		long dataCount = getDataCount(values);
		return (float) (dataCount > 0
				? ((float) getHetCount(values)) / dataCount
				: 0f);
	}

	/**
	 * Picks the class whose allele frequency is lower; with no valid entries it returns an empty
	 * string.
	 */
	public String getMinorAllele(Collection<Optional<CodominantNonNucleotide>> values) {
		final String rv;
		long samplesCount = getDataCount(values);
		if (samplesCount > 0) {
			long hom1count = getHom1Count(values);
			long hetCount = getHetCount(values);
			long hom2Count = getHom2Count(values);
			// Dosage frequencies, for example hom1 3, het 2 and hom2 5 over 10 valid entries give
			// (6+2)/20 = 0.4 and (2+10)/20 = 0.6. The products are taken in long before the cast.
			float freqHom1 = (float) (2 * hom1count + hetCount) / (2 * samplesCount);
			float freqHom2 = (float) (hetCount + 2 * hom2Count) / (2 * samplesCount);
			// The comparison is strict, so a tie returns "2"; for 0.4 against 0.6 the result is
			// "0".
			rv = (freqHom1 < freqHom2 ? "0" : "2");
		} else {
			rv = "";
		}
		return rv;
	}

	/**
	 * Uses the same dosage frequencies as getMinorAllele and returns the smaller one, 0.4 in the
	 * example there. A tie returns the shared value, and zero valid entries give 0.
	 */
	public float getMAF(Collection<Optional<CodominantNonNucleotide>> values) {
		final float rv;
		long samplesCount = getDataCount(values);
		if (samplesCount > 0) {
			long hom1count = getHom1Count(values);
			long hetCount = getHetCount(values);
			long hom2Count = getHom2Count(values);
			float freqHom1 = (float) (2 * hom1count + hetCount) / (2 * samplesCount);
			float freqHom2 = (float) (hetCount + 2 * hom2Count) / (2 * samplesCount);
			rv = freqHom1 < freqHom2 ? freqHom1 : freqHom2;
		} else {
			rv = 0f;
		}
		return rv;
	}

	/**
	 * Counts marker entries and missing entries in two separate passes with the shared predicates,
	 * then applies the AllelePredicates call-rate formula. Unlike getCallRate, an input with no
	 * marker matches comes back as NaN.
	 */
	public float getSamplesCallRate(Collection<Optional<CodominantNonNucleotide>> values) {
		long markerCount = values.stream()
				.filter(predicates.getMarkerCountPredicate())
				.count();
		long missingCount = values.stream()
				.filter(predicates.getMissingCountPredicate())
				.count();
		// This static call resolves to the inherited AllelePredicates.getSampleCallRate, and the
		// double result is narrowed to float.
		return (float) CodominantPredicates.getSampleCallRate(markerCount, missingCount);
	}

	/**
	 * Counts heterozygotes through the predicate object, not through the equals test that
	 * getHetCount uses.
	 */
	public long getSamplesHetCount(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(predicates.getOnesPredicate())
				.count();
	}

	/**
	 * Gives HetFreq data and het counts, computed from the captured collection whenever HetFreq
	 * asks for them. The result is cast to float and a NaN becomes 0.
	 */
	public float getSamplesHetFreq(Collection<Optional<CodominantNonNucleotide>> values) {
		return nanToZero((float) new HetFreq() {

			@Override
			public long getDataCount() {
				return values.stream()
						.filter(predicates.getDataCountPredicate())
						.count();
			}

			@Override
			public long getHetCount() {
				return values.stream()
						.filter(predicates.getOnesPredicate())
						.count();
			}
		}.getHetFreq());
	}

	public long getSamplesHom1Count(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(predicates.getZeroPredicate())
				.count();
	}

	/**
	 * Same pattern as getSamplesHetFreq, with HomFreq given the HOM1 predicate count;
	 * getSamplesHom2Freq does the same for HOM2.
	 */
	public float getSamplesHom1Freq(Collection<Optional<CodominantNonNucleotide>> values) {
		float f = (float) new HomFreq() {

			@Override
			public long getHomCount() {
				return getSamplesHom1Count(values);
			}

			@Override
			public long getDataCount() {
				return values.stream()
						.filter(predicates.getDataCountPredicate())
						.count();
			}
		}.getHomFreq();
		return nanToZero(f);
	}

	public long getSamplesHom2Count(Collection<Optional<CodominantNonNucleotide>> values) {
		return values.stream()
				.filter(predicates.getTwosPredicate())
				.count();
	}

	public float getSamplesHom2Freq(Collection<Optional<CodominantNonNucleotide>> values) {
		float f = (float) new HomFreq() {

			@Override
			public long getHomCount() {
				return getSamplesHom2Count(values);
			}

			@Override
			public long getDataCount() {
				return values.stream()
						.filter(predicates.getDataCountPredicate())
						.count();
			}
		}.getHomFreq();
		return nanToZero(f);
	}

	/**
	 * Maps NaN, such as the result of 0/0, to zero; infinities pass through unchanged.
	 */
	private float nanToZero(float f) {
		return Float.isNaN(f) ? 0f : f;
	}

	// TODO
	// the following could be included into the interface
	public long getMarkerCount(Collection<Optional<CodominantNonNucleotide>> values) {
		// Uses the same marker predicate as getSamplesCallRate, so this count equals that method's
		// denominator.
		return values.stream()
				.filter(predicates.getMarkerCountPredicate())
				.count();
	}

}
