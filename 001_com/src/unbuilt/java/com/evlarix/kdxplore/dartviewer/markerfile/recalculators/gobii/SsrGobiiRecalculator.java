/*
 * Recalculator for SSR hapmap data that recomputes marker and sample summary columns from the call
 * values left after filtering. The constructor builds two maps from column name to recalculator,
 * one for marker metadata and one for sample metadata. Every entry converts the filtered strings
 * into optional SSR allele pairs through `asNucEnum` and hands them to a single shared
 * `SSRMarkerSummaryStats`. `isValuesValid` uses the same conversion, so a string counts as valid
 * exactly when it parses into an allele pair. Missing calls are written as one fixed token for
 * both the singleton and the full missing value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.gobiiqc.hapmap.types.SSR_AllelePair;
import com.evlarix.gobiiqc.summary.stats.SSRMarkerSummaryStats;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SsrGobiiRecalculator extends GobiiRecalculator {
	
	/**
	 * Used as both the single and the full missing value; see `getMissingSingleton` and
	 * `getMissing`.
	 */
	private final static String MISSING_SINGLETON = "NN";
	/**
	 * One stats object is shared by all instances and every map entry, so its getters are called
	 * with the whole converted list each time.
	 */
	private final static SSRMarkerSummaryStats markerSummaryStats = new SSRMarkerSummaryStats(); 

	public SsrGobiiRecalculator() {
		// The tooltip is null; the name and marker type identify this recalculator.
		super(
				"SSR", 
				"SSR Hapmap",
				null,
				new HashMap<String, MetaDataRecalculator<String, ?>>() {
					// Needed because the anonymous subclass inherits `HashMap`'s serializability.
					private static final long serialVersionUID = 1;
					{	
						// Every entry ignores the original value and recomputes from the filtered
						// calls. The list is converted again for each column, so the cost grows
						// with the number of columns times the number of calls.
						put("Call_rate", new FloatMetaDataRecalculator<String>() {
							@Override
							public Float getRecalculated(
									List<String> filteredCallValues, Float origionalValue) {
								return markerSummaryStats.getCallRate(asNucEnum(filteredCallValues));
							}
						});
						
						put("Data_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getDataCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("Het_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getHetCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("Het_freq", new FloatMetaDataRecalculator<String>() {
							@Override
							public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
								return markerSummaryStats.getHetFreq(asNucEnum(filteredCallValues));
							}
						});
						
						put("Hom_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getHomCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("Hom_freq", new FloatMetaDataRecalculator<String>() {
							@Override
							public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
								return markerSummaryStats.getHomFreq(asNucEnum(filteredCallValues));
							}
						});
						
						put("Missing_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getMissingCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("No_data", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getNoData(asNucEnum(filteredCallValues));
							}
						});
						
						// The marker map has `Sample_count` here, where the sample map below has
						// `Marker_count`.
						put("Sample_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getSampleCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("Unexpected_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getUnexpectedCount(asNucEnum(filteredCallValues));
							}
						});
					}
				},
				new HashMap<String, MetaDataRecalculator<String, ?>>() {
					// Sample-side map: same column names as the marker map except for the count
					// column, with several entries served by the `getSamples*` variants of the
					// stats object.
					private static final long serialVersionUID = 1;
					{	
						put("Call_rate", new FloatMetaDataRecalculator<String>() {
							@Override
							public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
								return markerSummaryStats.getCallRate(asNucEnum(filteredCallValues));
							}
						});
						
						put("Data_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getDataCount(asNucEnum(filteredCallValues));
							}
						});
						
						// The het and hom counts and frequencies for samples come from
						// `getSamplesHetCount`, `getSamplesHetFreq`, `getSamplesHomCount` and
						// `getSamplesHomFreq` rather than the marker-side getters.
						put("Het_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getSamplesHetCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("Het_freq", new FloatMetaDataRecalculator<String>() {
							@Override
							public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
								return markerSummaryStats.getSamplesHetFreq(asNucEnum(filteredCallValues));
							}
						});
						
						put("Hom_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getSamplesHomCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("Hom_freq", new FloatMetaDataRecalculator<String>() {
							@Override
							public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
								return markerSummaryStats.getSamplesHomFreq(asNucEnum(filteredCallValues));
							}
						});
						
						put("Missing_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getMissingCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("No_data", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getNoData(asNucEnum(filteredCallValues));
							}
						});
						
						// Stands in the place `Sample_count` takes in the marker map.
						put("Marker_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getMarkerCount(asNucEnum(filteredCallValues));
							}
						});
						
						put("Unexpected_count", new LongMetaDataRecalculator<String>() {
							@Override
							public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
								return markerSummaryStats.getUnexpectedCount(asNucEnum(filteredCallValues));
							}
						});
					}
				}
				);
	}
	
	/**
	 * Stateless and static, so one instance serves every conversion.
	 */
	private final static Function<String, Optional<SSR_AllelePair>> STRING_TO_ALLELE_FUNC = new Function<String, Optional<SSR_AllelePair>>() {
		@Override
		public Optional<SSR_AllelePair> apply(final String s) {
			return SSR_AllelePair.valueOf(s);
		}
	};
	
	/**
	 * Keeps one element per input string, in order, with an empty `Optional` wherever
	 * `SSR_AllelePair.valueOf` yields none. Unparsable calls therefore still reach the stats
	 * getters instead of being dropped.
	 */
	protected static Collection<Optional<SSR_AllelePair>> asNucEnum(Collection<String> v) {
		return v.stream().map(STRING_TO_ALLELE_FUNC).collect(Collectors.toList());
	}

	@Override
	public String getMissingSingleton() {
		// Returns the same token as `getMissing`, so this format has no separate single-allele
		// missing form.
		return MISSING_SINGLETON;
	}

	@Override
	public String getMissing() {
		return MISSING_SINGLETON;
	}

	/**
	 * True only if every string converts to a present allele pair. An empty collection gives true
	 * because `allMatch` on an empty stream is true; a single unparsable string makes the whole
	 * collection invalid.
	 */
	@Override
	public boolean isValuesValid(Collection<String> genotypes) {
		return asNucEnum(genotypes).stream().allMatch(e -> e.isPresent());
	}

	/**
	 * SSR hapmap data starts with the monomorphic setting turned off.
	 */
	@Override
	public boolean isMonomorphEnabledByDefault() {
		return false;
	}
	
	
}
