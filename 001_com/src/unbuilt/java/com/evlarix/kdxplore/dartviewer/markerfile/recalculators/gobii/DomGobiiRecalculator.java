/*
 * Recomputes per-column summary statistics for dominant genotype calls after filtering, giving the
 * base GobiiRecalculator two maps from column name to recalculator. It is laid out like the
 * codominant recalculator but uses DominantNonNucleotide and DominantMarkerSummaryStats. Each
 * recalculator discards the value passed in for the column, converts the filtered call strings
 * through asNucEnum, and reads the result from the one static statistics object. Validation uses
 * the same string-to-allele lookup, and missing calls are reported as "NN".
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.gobiiqc.hapmap.types.DominantNonNucleotide;
import com.evlarix.gobiiqc.summary.stats.DominantMarkerSummaryStats;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.StringMetaDataRecalculator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DomGobiiRecalculator extends GobiiRecalculator {
	public DomGobiiRecalculator() {
		super("Dominant", "Dominant Hapmap", null,
				new HashMap<String, MetaDataRecalculator<String, ?>>() {{
					// Every entry runs asNucEnum again over the whole filtered list, so each
					// recalculated column costs one full pass over the calls.
					this.put("Call_rate", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getCallRate(asNucEnum(filteredCallValues));
						}
					});
					this.put("Data_count", new LongMetaDataRecalculator<String>() {
						
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getDataCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Missing_count", new LongMetaDataRecalculator<String>() {
						
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getMissingCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("No_data", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getNoData(asNucEnum(filteredCallValues));
						}
					});
					this.put("Sample_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getSampleCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Unexpected_count", new LongMetaDataRecalculator<String>() {
						
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getUnexpectedCount(asNucEnum(filteredCallValues));
						}
					});
					// In both maps, the Absence columns come from the zero-count and
					// zero-frequency statistics, and the Presence columns come from the ones-count
					// and ones-frequency statistics.
					this.put("Absence_count", new LongMetaDataRecalculator<String>() {
						
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getZeroCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Absence_freq", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getZeroFreq(asNucEnum(filteredCallValues));
						}
					});
					this.put("Presence_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getOnesCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Presence_freq", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getOnesFreq(asNucEnum(filteredCallValues));
						}
					});
					this.put("MAF", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							// MAF is the only statistic in this class that is passed through
							// checkNAN. Minor_allele is already a String and is returned
							// unchanged.
							return checkNAN(markerSummaryStats.getMAF(asNucEnum(filteredCallValues)));
						}
					});
					this.put("Minor_allele", new StringMetaDataRecalculator<String>() {
						
						@Override
						public String getRecalculated(List<String> filteredCallValues, String origionalValue) {
							return markerSummaryStats.getMinorAllele(asNucEnum(filteredCallValues));
						}
					});
				}},
				new HashMap<String, MetaDataRecalculator<String, ?>> () {{
					// Only Call_rate differs from the first map in the method it calls, using
					// getSamplesCallRate. Every other shared column calls the same statistic. This
					// map has no MAF or Minor_allele columns, and it has Marker_count where the
					// first map has Sample_count.
					this.put("Call_rate", new FloatMetaDataRecalculator<String>() {

						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getSamplesCallRate(asNucEnum(filteredCallValues));
						}
					});
					this.put("Data_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getDataCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Absence_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getZeroCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Absence_freq", new FloatMetaDataRecalculator<String>() {

						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getZeroFreq(asNucEnum(filteredCallValues));
						}
					});
					this.put("Presence_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getOnesCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Presence_freq", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getOnesFreq(asNucEnum(filteredCallValues));
						}
					});
					this.put("Missing_count", new LongMetaDataRecalculator<String>() {
						
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getMissingCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("No_data", new LongMetaDataRecalculator<String>() {
						
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getNoData(asNucEnum(filteredCallValues));
						}
					});
					this.put("Marker_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getMarkerCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Unexpected_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getUnexpectedCount(asNucEnum(filteredCallValues));
						}
					});
				}});
	}
	
	/**
	 * Converts one call string to a dominant allele by matching it against the value field of each
	 * DATA_ALLELES member through the inherited lookup helper. An empty result marks the string as
	 * invalid for isValuesValid.
	 */
	private static final Function<String, Optional<DominantNonNucleotide>> STRING_TO_ALLELE_FUNC = new Function<String, Optional<DominantNonNucleotide>>() {
		// Copied once, at class initialization, so any later change to DATA_ALLELES is not seen by
		// the lookup.
		private DominantNonNucleotide[] asArray = DominantNonNucleotide.DATA_ALLELES.toArray(new DominantNonNucleotide[DominantNonNucleotide.DATA_ALLELES.size()]);
		@Override
		public Optional<DominantNonNucleotide> apply(final String s) {
			return lookup(asArray, (DominantNonNucleotide e) -> e.value, s);
		}
	};

	/**
	 * Produces a new list with exactly one entry per input value, in iteration order. Unmatched
	 * strings remain as empty Optionals, so counts taken from the result still cover every
	 * filtered call.
	 */
	protected static Collection<Optional<DominantNonNucleotide>> asNucEnum(Collection<String> values) {
		final List<Optional<DominantNonNucleotide>> collect = values.stream().map(STRING_TO_ALLELE_FUNC).collect(Collectors.toList());
		return collect;
	}

	/**
	 * getMissingSingleton and getMissing both return this string.
	 */
	private static final String MISSING_SINGLETON = "NN"; //$NON-NLS-1$
	
	/**
	 * Static, so this one statistics object is shared by all recalculators and all instances of
	 * this class, along with any state it holds.
	 */
	private static final DominantMarkerSummaryStats markerSummaryStats = new DominantMarkerSummaryStats();

	@Override
	public String getMissingSingleton() {
		return MISSING_SINGLETON;
	}

	@Override
	public String getMissing() {
		return MISSING_SINGLETON;
	}

	/**
	 * True only when every genotype resolves to a present allele, so one unmatched string fails
	 * the whole collection. An empty collection is valid, because allMatch over an empty stream
	 * returns true.
	 */
	@Override
	public boolean isValuesValid(Collection<String> genotypes) {
		return asNucEnum(genotypes).stream().allMatch((Optional<DominantNonNucleotide> e) -> e.isPresent());
	}

	@Override
	public boolean isMonomorphEnabledByDefault() {
		return false;
	}

}
