/*
 * Computes per-marker summary statistics over optional dominant genotype calls, where a valid call
 * is counted as either ZERO or ONE. Counts come from static tests on DominantNonNucleotide or from
 * a DominantPredicates instance. Frequencies divide by the valid count and give 0 when that count
 * is zero. MAF and minor allele pick whichever class is rarer. The class mirrors
 * CodomMarkerSummaryStats but does not implement MarkerSummaryStats.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.DominantNonNucleotide;

import java.util.Collection;
import java.util.Optional;

public class DominantMarkerSummaryStats {

	private final DominantPredicates predicates = new DominantPredicates();

	public long getSampleCount(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> DominantNonNucleotide.isDataAllele(o))
				.count();
	}

	public long getMissingCount(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> DominantNonNucleotide.isMissing(o))
				.count();
	}

	/**
	 * Counts only empty Optionals; present values never count here, whatever their class.
	 */
	public long getUnexpectedCount(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> !o.isPresent())
				.count();
	}

	public long getNoData(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> DominantNonNucleotide.isEmpty(o))
				.count();
	}

	/**
	 * Ignores its argument and always returns ZERO.
	 */
	public DominantNonNucleotide getHom1Class(Collection<Optional<DominantNonNucleotide>> values) {
		return DominantNonNucleotide.ZERO;
	}

	public long getZeroCount(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> o.isPresent())
				.filter(o -> (o.get().equals(DominantNonNucleotide.ZERO)))
				.count();
	}

	public long getOnesCount(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> o.isPresent())
				.filter(o -> (o.get().equals(DominantNonNucleotide.ONE)))
				.count();
	}

	public long getDataCount(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(o -> DominantNonNucleotide.isValidAllele(o))
				.count();
	}

	/**
	 * Valid entries over data-allele entries, for example 9 of 12 gives 0.75; zero data-allele
	 * entries give 0.
	 */
	public float getCallRate(Collection<Optional<DominantNonNucleotide>> values) {
		final float rv;
		long sampleCount = getSampleCount(values);
		if (sampleCount != 0) {
			rv = ((float) getDataCount(values)) / sampleCount;
		} else {
			rv = 0f;
		}
		return rv;
	}

	public float getZeroFreq(Collection<Optional<DominantNonNucleotide>> values) {
		long dataCount = getDataCount(values);
		return (float) (dataCount > 0
				? ((float) getZeroCount(values)) / dataCount
				: 0f);
	}

	public float getOnesFreq(Collection<Optional<DominantNonNucleotide>> values) {
		long dataCount = getDataCount(values);
		return (float) (dataCount > 0
				? ((float) getOnesCount(values)) / dataCount
				: 0f);
	}

	/**
	 * Reuses the static call-rate helper that CodominantPredicates inherits from AllelePredicates;
	 * when no entry matches the marker predicate, the result is NaN.
	 */
	public float getSamplesCallRate(Collection<Optional<DominantNonNucleotide>> values) {
		long markerCount = values.stream()
				.filter(predicates.getMarkerCountPredicate())
				.count();
		long missingCount = values.stream()
				.filter(predicates.getMissingCountPredicate())
				.count();
		return (float) CodominantPredicates.getSampleCallRate(markerCount, missingCount);
	}

	// TODO
	// the following could be included into the interface
	public long getMarkerCount(Collection<Optional<DominantNonNucleotide>> values) {
		return values.stream()
				.filter(predicates.getMarkerCountPredicate())
				.count();
	}

	/**
	 * With 3 zeros and 7 ones over 10 valid entries, 3 < 7, so the zero frequency 0.3 is returned.
	 * Equal counts pick the ones frequency, and no valid entries give 0.
	 */
	public float getMAF(Collection<Optional<DominantNonNucleotide>> values) {
		final float rv;
		if (getDataCount(values) > 0) {
			rv = getZeroCount(values) < getOnesCount(values)
					? getZeroFreq(values)
					: getOnesFreq(values);

		} else {
			rv = 0f;
		}
		return rv;
	}

	/**
	 * Makes the same choice as getMAF but returns that class's value string; a tie gives ONE's
	 * value, and no valid entries give an empty string.
	 */
	public String getMinorAllele(Collection<Optional<DominantNonNucleotide>> values) {
		final String rv;
		if (getDataCount(values) > 0) {
			rv = getZeroCount(values) < getOnesCount(values)
					? DominantNonNucleotide.ZERO.value
					: DominantNonNucleotide.ONE.value;

		} else {
			rv = "";
		}
		return rv;
	}

}
