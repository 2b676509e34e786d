/*
 * Recomputes per-column summary statistics for codominant genotype calls once the call values have
 * been filtered, giving the base GobiiRecalculator two maps from column name to recalculator.
 * Every recalculator ignores the value passed in for the column. Each one converts the filtered
 * call strings to optional CodominantNonNucleotide values through asNucEnum and reads the new
 * value from the single static CodomMarkerSummaryStats instance. asNucEnum and isValuesValid share
 * one string-to-allele lookup, so the values that validate are the ones the statistics receive as
 * present Optionals. Missing calls are reported with the two-character code "NN".
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.gobiiqc.hapmap.types.CodominantNonNucleotide;
import com.evlarix.gobiiqc.summary.stats.CodomMarkerSummaryStats;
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

public class CodomGobiiRecalculator extends GobiiRecalculator {
	public CodomGobiiRecalculator() {
		super("Codominant", "Codominant Hapmap", null,
				new HashMap<String, MetaDataRecalculator<String, ?>>() {{
					// Every recalculation runs asNucEnum again over the whole filtered list, so
					// the cost of one column grows with the number of calls.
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
					this.put("Het_class", new StringMetaDataRecalculator<String>() {
						
						@Override
						public String getRecalculated(List<String> filteredCallValues, String origionalValue) {
							// The statistics return an enum value here, which asString turns into
							// the column's text. Hom_1_class and Hom_2_class follow the same path,
							// while Minor_allele is already a String and is returned unchanged.
							final CodominantNonNucleotide hetClass = markerSummaryStats.getHetClass(asNucEnum(filteredCallValues));
							return asString(hetClass);
						}
					});
					this.put("Het_count", new LongMetaDataRecalculator<String>() {
						
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return (markerSummaryStats.getHetCount(asNucEnum(filteredCallValues)));
						}
					});
					this.put("Het_freq", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getHetFreq(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_1_class", new StringMetaDataRecalculator<String>() {
						
						@Override
						public String getRecalculated(List<String> filteredCallValues, String origionalValue) {
							return asString(markerSummaryStats.getHom1Class(asNucEnum(filteredCallValues)));
						}
					});
					this.put("Hom_count_1", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getHom1Count(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_freq_1", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getHom1Freq(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_2_class", new StringMetaDataRecalculator<String>() {
						
						@Override
						public String getRecalculated(List<String> filteredCallValues, String origionalValue) {
							return asString( markerSummaryStats.getHom2Class(asNucEnum(filteredCallValues)));
						}
					});
					this.put("Hom_count_2", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getHom2Count(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_freq_2", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getHom2Freq(asNucEnum(filteredCallValues));
						}
					});
					this.put("MAF", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							// MAF is the only statistic in this class that passes through checkNAN
							// before it is returned.
							return checkNAN(markerSummaryStats.getMAF(asNucEnum(filteredCallValues)));
						}
					});
					this.put("Minor_allele", new StringMetaDataRecalculator<String>() {
						
						@Override
						public String getRecalculated(List<String> filteredCallValues, String origionalValue) {
							return markerSummaryStats.getMinorAllele(asNucEnum(filteredCallValues));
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
				}},
				new HashMap<String, MetaDataRecalculator<String, ?>> () {{
					// The second map reuses most of the first map's column names. For Call_rate
					// and the het and hom counts and frequencies, it calls the getSamples-prefixed
					// methods instead. Data_count, Missing_count, No_data and Unexpected_count
					// call the same methods as in the first map. It has no class, MAF or
					// Minor_allele columns, and it has Marker_count where the first map has
					// Sample_count.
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
					this.put("Het_count", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getSamplesHetCount(asNucEnum(filteredCallValues));
						}
					});
					this.put("Het_freq", new FloatMetaDataRecalculator<String>() {

						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getSamplesHetFreq(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_count_1", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getSamplesHom1Count(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_freq_1", new FloatMetaDataRecalculator<String>() {
						
						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getSamplesHom1Freq(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_count_2", new LongMetaDataRecalculator<String>() {
						@Override
						public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {
							return markerSummaryStats.getSamplesHom2Count(asNucEnum(filteredCallValues));
						}
					});
					this.put("Hom_freq_2", new FloatMetaDataRecalculator<String>() {

						@Override
						public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
							return markerSummaryStats.getSamplesHom2Freq(asNucEnum(filteredCallValues));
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
	 * Maps one call string to an allele by matching it against the value field of each member of
	 * DATA_ALLELES through the inherited lookup helper. An empty result is what isValuesValid
	 * treats as invalid.
	 */
	private static final Function<String, Optional<CodominantNonNucleotide>> STRING_TO_ALLELE_FUNC = new Function<String, Optional<CodominantNonNucleotide>>() {
		// The array is copied from DATA_ALLELES once, when the class is initialized, so the lookup
		// does not see any later change to that collection.
		private CodominantNonNucleotide[] asArray = CodominantNonNucleotide.DATA_ALLELES.toArray(new CodominantNonNucleotide[CodominantNonNucleotide.DATA_ALLELES.size()]);
		@Override
		public Optional<CodominantNonNucleotide> apply(final String s) {
			return lookup(asArray, (CodominantNonNucleotide e) -> e.value, s);
		}
	};

	/**
	 * Returns a new list with one entry per input value, in the input's iteration order, so
	 * positions line up with the filtered calls. An empty input gives an empty list, and unmatched
	 * strings stay in the list as empty Optionals rather than being dropped.
	 */
	protected static Collection<Optional<CodominantNonNucleotide>> asNucEnum(Collection<String> values) {
		final List<Optional<CodominantNonNucleotide>> collect = values.stream().map(STRING_TO_ALLELE_FUNC).collect(Collectors.toList());
		return collect;
	}

	/**
	 * getMissingSingleton and getMissing both return this one string.
	 */
	private static final String MISSING_SINGLETON = "NN"; //$NON-NLS-1$
	
	/**
	 * Being static, this one statistics object serves every recalculator in both maps and every
	 * instance of this class. Any state it keeps is therefore shared among all of them.
	 */
	private static final CodomMarkerSummaryStats markerSummaryStats = new CodomMarkerSummaryStats();

	@Override
	public String getMissingSingleton() {
		return MISSING_SINGLETON;
	}

	@Override
	public String getMissing() {
		return MISSING_SINGLETON;
	}

	@Override
	public boolean isValuesValid(Collection<String> genotypes) {
		return asNucEnum(genotypes).stream().allMatch((Optional<CodominantNonNucleotide> e) -> e.isPresent());
	}

	@Override
	public boolean isMonomorphEnabledByDefault() {
		// Unlike the statistics columns, this setting is fixed rather than derived from the calls.
		return false;
	}

}
