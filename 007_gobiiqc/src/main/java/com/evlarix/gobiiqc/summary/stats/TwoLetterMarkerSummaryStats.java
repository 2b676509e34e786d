/*
 * Per-marker and per-sample statistics over two-letter genotype calls, classifying each present
 * value through the lists of a TwoLetterTypeWrapper. Marker statistics pick classes by scan order:
 * the first homozygote seen is Hom_1 and the first heterozygote is the het class. Hom_2 is the
 * next different homozygote or, if there is none, one built from the het class. Counts,
 * frequencies, minor allele and MAF all derive from these classes and are recomputed on every
 * call. The Samples- methods instead use a TwoLetterPredicates built from the same wrapper.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.TwoLetter;
import com.evlarix.gobiiqc.summary.stats.freq.HetFreq;
import com.evlarix.gobiiqc.summary.stats.freq.HomFreq;

import java.util.Collection;
import java.util.Optional;

public class TwoLetterMarkerSummaryStats implements MarkerSummaryStats<TwoLetter> {
	
	private final TwoLetterTypeWrapper twoLetterTypeWrapper;
	
	private final TwoLetterPredicates predicates;
	
	public TwoLetterMarkerSummaryStats(
				final TwoLetterTypeWrapper twoLetterTypeWrapper) {
		this.twoLetterTypeWrapper = twoLetterTypeWrapper;
		// The predicates share the wrapper, so both kinds of statistics classify values by the
		// same lists.
		this.predicates = new TwoLetterPredicates(twoLetterTypeWrapper);
	}

	@Override
	public long getSampleCount(Collection<Optional<TwoLetter>> values) {
		// Present values found in dataAlleles; absent values never count.
		return values.stream().filter(twoLetterTypeWrapper::isDataAllele).count();
	}
	
	@Override
	public long getMissingCount(Collection<Optional<TwoLetter>> values) {
		return values.stream().filter(e->e.isPresent()).filter(e->twoLetterTypeWrapper.isMissing(e)).count();
	}
	
	@Override
	public long getUnexpectedCount(Collection<Optional<TwoLetter>> values) { 
		// isAllele is false for absent values, so absent values count as unexpected, along with
		// present values outside alleles.
		return values.stream().filter(e->!twoLetterTypeWrapper.isAllele(e)).count();
	}

	@Override
	public long getNoData(Collection<Optional<TwoLetter>> values) {
		return values.stream().filter(twoLetterTypeWrapper::isEmpty).count();
	}
	
	@Override
	public TwoLetter getHom1Class(Collection<Optional<TwoLetter>> values) {
		for(final Optional<TwoLetter> o : values) {
			if(o.isPresent() && twoLetterTypeWrapper.homozygotes.contains(o.get())) 
				return o.get();
		}
		return null;
	}
	
	@Override
	public TwoLetter getHetClass(Collection<Optional<TwoLetter>> values) {
		for(final Optional<TwoLetter> o : values) {
			if(o.isPresent() && twoLetterTypeWrapper.heterozygotes.contains(o.get())) 
				return o.get();
		}
		return null;
	}
	
	@Override
	public TwoLetter getHom2Class(Collection<Optional<TwoLetter>> values) {
		final TwoLetter hom1Class = getHom1Class(values);
		final TwoLetter hetClass = getHetClass(values);

		// Next homozygote in collection order that differs from Hom_1; a third homozygote class is
		// never chosen.
		for(final Optional<TwoLetter> o : values) {
			if(o.isPresent() && twoLetterTypeWrapper.homozygotes.contains(o.get()) &&
				 !o.get().equals(hom1Class)) {
				return o.get();
			}
		}
		
		// For example, with values AA, AG, AA there is no second homozygote, and het AG's left
		// letter A matches Hom_1, so Hom_2 becomes GG, built through hom1Class.create. Without
		// both a het and a Hom_1 the result is null.
		if(hetClass != null && hom1Class != null) {
			String hom1Letter = hom1Class.getLeftAllele();
			/* 
			 * No second homozygote present: derive it from the allele of the
			 * heterozygote that differs from the Hom_1 allele.
			 */
			
			String hom2Letter = hetClass.getLeftAllele().equals(hom1Letter) ? 
					hetClass.getRightAllele() : hetClass.getLeftAllele();
			
			return hom1Class.create(hom2Letter + hom2Letter);
		}
		return null;
	}
	
	@Override
	public long getHom1Count(Collection<Optional<TwoLetter>> values) {
		final TwoLetter hom1Class = getHom1Class(values);
		// A null class matches nothing, because equals(null) is false, so the count is 0.
		return values.stream().filter(e->e.isPresent() && e.get().equals(hom1Class)).count();
	}
	
	@Override
	public long getHetCount(Collection<Optional<TwoLetter>> values) {
		final TwoLetter hetClass = getHetClass(values);
		return values.stream().filter(e->e.isPresent() && e.get().equals(hetClass)).count();
	}
	
	@Override
	public long getHom2Count(Collection<Optional<TwoLetter>> values) {
		final TwoLetter hom2Class = getHom2Class(values);
		return values.stream().filter(e->e.isPresent() && e.get().equals(hom2Class)).count();
	}
	
	@Override
	public long getDataCount(Collection<Optional<TwoLetter>> values) {
		// Only the three chosen classes count, so a third homozygote or a second het class is left
		// out, and a derived Hom_2 that never occurs adds 0.
		return getHom1Count(values) + getHom2Count(values) + getHetCount(values);
	}
	
	@Override
	public float getCallRate(Collection<Optional<TwoLetter>> values) {
		
		final long sampleCount = getSampleCount(values);
		final long dataCount = getDataCount(values);
		// For example, 10 data alleles of which 8 fall in the three classes give 0.8; a sample
		// count of zero gives 0.
		return sampleCount == 0 ? 0.0f : (float)dataCount / (float)sampleCount;
	}
	
	@Override
	public float getHom1Freq(Collection<Optional<TwoLetter>> values) {
		
		final long dataCount = getDataCount(values);
		// Every class frequency divides by the same three-class data count, so the Hom_1, Hom_2
		// and het frequencies sum to 1 whenever any data exists.
		return dataCount > 0 ? (float)getHom1Count(values) / (float)dataCount : 0f;
	}
	
	@Override
	public float getHom2Freq(Collection<Optional<TwoLetter>> values) {
		final long dataCount = getDataCount(values);
		return dataCount > 0 ? (float)getHom2Count(values)/(float)dataCount : 0f;
	}
	
	@Override
	public float getHetFreq(Collection<Optional<TwoLetter>> values) {
		
		final long hetCount = getHetCount(values);
		final long dataCount = getDataCount(values);
		return dataCount > 0 ? (float)hetCount / (float)dataCount : 0f;
	}

	@Override
	public String getMinorAllele(Collection<Optional<TwoLetter>> values) {
		final TwoLetter hom1Class = getHom1Class(values);
		if(hom1Class == null) {
			return "";
		}
		final TwoLetter hom2Class = getHom2Class(values);
		if(hom2Class == null) {
			return "";
		}

		final long homozygous_1_count = getHom1Count(values);
		final long homozygous_2_count = getHom2Count(values);
		// Ties go to Hom_1; e.g. AA three times and GG three times gives A. The result is the left
		// letter of the chosen homozygote class.
		return homozygous_1_count <= homozygous_2_count ? hom1Class.getLeftAllele() : hom2Class.getLeftAllele();
	}

	@Override
	public float getMAF(Collection<Optional<TwoLetter>> values) {
		final TwoLetter hom1Class = getHom1Class(values);
		// When only heterozygotes are present, MAF is fixed at 0.5.
		if(hom1Class == null) {
			final TwoLetter heterozygous_class = getHetClass(values);
			if(heterozygous_class != null) {
				return 0.5f;
			}
		}
		final long homozygous_1_count = getHom1Count(values);
		final long homozygous_2_count = getHom2Count(values);
		// The smaller homozygote count marks the minor allele, and ties take Hom_1 as in
		// getMinorAllele. With no classes at all, both counts are 0 and 0/0 becomes 0.
		if(homozygous_1_count <= homozygous_2_count) {
			// MAF is (2 × minor hom count + het count) / (2 × data count); e.g. Hom_1=2, Hom_2=5,
			// het=3 gives 7/20 = 0.35. No data gives 0.
			return nanToZero(((float) homozygous_1_count * 2.0f + getHetCount(values)) / (2L * getDataCount(values)));
		}
		else {
			final TwoLetter hom2Class = getHom2Class(values);
			if(hom2Class != null) {
				return ((float) homozygous_2_count * 2.0f + getHetCount(values)) / (2L * getDataCount(values));
			}
		}
		return 0.0f;
	}
	
	public float getSamplesCallRate(Collection<Optional<TwoLetter>> values) {
		

		// Both counts come from the predicate set; how they combine is left to
		// TwoLetterPredicates.getSampleCallRate.
		final long markerCount = values.stream().filter(predicates.getMarkerCountPredicate()).count();
		final long missingCount = values.stream().filter(predicates.getMissingCountPredicate()).count();
		return (float) TwoLetterPredicates.getSampleCallRate(markerCount, missingCount);
		

	}
	
	public long getSamplesHetCount(Collection<Optional<TwoLetter>> values) {
		
		return values.stream().filter(predicates.getHetPredicate()).count();
		
	}
	
	public float getSamplesHetFreq(Collection<Optional<TwoLetter>> values) {
		
		// The anonymous HetFreq takes its counts from the predicates, and a NaN ratio is turned
		// into 0.
		HetFreq hetFreq = new HetFreq() {
			
			@Override
			public long getDataCount() {
				return values.stream().filter(predicates.getDataCountPredicate()).count();
			}
			
			@Override
			public long getHetCount() {
				return values.stream().filter(predicates.getHetPredicate()).count();
			}
		};
		
		return nanToZero((float) hetFreq.getHetFreq());

	}
	
	public long getSamplesHomCount(Collection<Optional<TwoLetter>> values) {
		return values.stream().filter(predicates.getHomPredicate()).count();
	}
	
	public float getSamplesHomFreq(Collection<Optional<TwoLetter>> values) {
	
		
		// Same pattern as getSamplesHetFreq, using the hom predicate for the numerator.
		HomFreq homFreq = new HomFreq() {
			
			@Override
			public long getHomCount() {
				return values.stream().filter(predicates.getHomPredicate()).count();
			}
			
			@Override
			public long getDataCount() {
				return values.stream().filter(predicates.getDataCountPredicate()).count();
			}
		};
		
		float hf = (float) homFreq.getHomFreq();
		
		return nanToZero(hf);

	}
	
	/**
	 * Turns NaN, such as 0/0 when nothing counts as data, into 0; infinities pass through
	 * unchanged.
	 */
	private float nanToZero(float f) {
		return Float.isNaN(f) ? 0 : f;
	}
	
	public long getMarkerCount(Collection<Optional<TwoLetter>> values) {
		
		// Counts values the marker-count predicate accepts, which are present data alleles.
		return values.stream().filter(predicates.getMarkerCountPredicate()).count();

	}
	
}
