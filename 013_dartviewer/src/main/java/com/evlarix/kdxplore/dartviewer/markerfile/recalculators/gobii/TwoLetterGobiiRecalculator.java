/*
 * Builds a hapmap recalculator for two-letter call values such as "AG", and a list of colouring
 * schemes for them. The constructor gives the superclass two maps, keyed by metadata column name:
 * one for markers and one for samples. Each entry ignores the value read from the file and derives
 * the column again from the counts in the array data. getColorSchemes returns a minor-allele
 * scheme first. A ref/alt scheme follows only when some marker metadata name contains "alleles",
 * and a value-mapped scheme comes last. The missing-call string given to the constructor is shared
 * by all three schemes.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerFloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerLongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerStringMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleFloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleLongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The bounds require the SNP array data types, because the recalculators below call their het, hom
 * and minor-allele accessors.
 */
@SuppressWarnings("rawtypes")
public class TwoLetterGobiiRecalculator<
	MarkerNAD extends MarkerSnpNucleotideArrayData, 
	SampleNAD extends SampleSnpNucleotideArrayData> 
extends HapmapRecalculator<MarkerNAD, SampleNAD> {
	
	/**
	 * Splits an allele metadata value such as "A/G" into its reference and alternate letters.
	 */
	private static final String ALELLE_SEP = "/";
	private final String missing;
	/**
	 * This string is both the metadata key of the minor-allele recalculator and the title of the
	 * minor-allele scheme, so the two stay in step.
	 */
	private static final String MINOR_ALLELE = "Minor Allele";
	/**
	 * Returned when an allele string has too few parts, so that no call value matches.
	 */
	private static final Predicate<String> FAIL_PREDICATE = s -> false;


	public TwoLetterGobiiRecalculator(String missing) {
		// Double-brace HashMaps: each anonymous subclass fills itself in its instance initializer,
		// which is why it declares a serialVersionUID.
		super("TwoLetter Hapmap", "TwoLetter Hapmap", null, new HashMap<String, MetaDataRecalculator<String, MarkerNAD, ?>>() {
			private static final long serialVersionUID = 1L;

			{
				this.put("Call_rate", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
						// The fraction of samples with data, for example 90 of 100 gives 0.9. By
						// float rules, zero samples gives NaN or Infinity instead of an exception.
						return (float) arrayData.getDataCount() / (float) arrayData.getSampleCount();
					}
				});
				this.put("Data_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getDataCount();
					}
				});
				this.put("Het_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getHetCount();
					}
				});
				this.put("Het_freq", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
						// Divides by the data count, not the sample count, so missing calls are
						// left out. For example, 10 hets among 80 called samples gives 0.125.
						return (float) arrayData.getHetCount() / (float) arrayData.getDataCount();
					}
				});
				this.put("Hom_1_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getHom1Count();
					}
				});
				this.put("Hom_1_freq", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
						return (float) arrayData.getHom1Count() / (float) arrayData.getDataCount();
					}
				});
				this.put("Hom_2_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getHom2Count();
					}
				});
				this.put("Hom_2_freq", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
						return (float) arrayData.getHom2Count() / (float) arrayData.getDataCount();
					}
				});
				this.put("MAF", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
						return Util.checkNAN(arrayData.getMaf());
					}
				});
				this.put(MINOR_ALLELE, new MarkerStringMetaDataRecalculator<MarkerNAD>() {
					@Override
					public String getRecalculated(MarkerNAD arrayData, String origionalValue) {
						return arrayData.getMinorAllele();
					}
				});
				this.put("Missing_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getMissingCount();
					}
				});
				this.put("No_data", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getNoDataCount();
					}
				});
				this.put("Sample_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getSampleCount();
					}
				});
				this.put("Unexpected_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
					@Override
					public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
						return (long) arrayData.getUnexpectedCount();
					}
				});
			}
		}, new HashMap<String, MetaDataRecalculator<String, SampleNAD, ?>>() {
			private static final long serialVersionUID = 1L;

			{
				this.put("Call_rate", new SampleFloatMetaDataRecalculator<SampleNAD>() {
					@Override
					public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
						return (float) arrayData.getDataCount() / (float) arrayData.getMarkerCount();
					}
				});
				this.put("Data_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
					@Override
					public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
						return (long) arrayData.getDataCount();
					}
				});
				this.put("Het_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
					@Override
					public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
						return (long) arrayData.getHetCount();
					}
				});
				this.put("Het_freq", new SampleFloatMetaDataRecalculator<SampleNAD>() {
					@Override
					public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
						return (float) arrayData.getHetCount() / (float) arrayData.getDataCount();
					}
				});
				this.put("Hom_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
					@Override
					public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
						return (long) arrayData.getHomCount();
					}
				});
				this.put("Hom_freq", new SampleFloatMetaDataRecalculator<SampleNAD>() {
					@Override
					public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
						return (float) arrayData.getHomCount() / (float) arrayData.getDataCount();
					}
				});
				this.put("Missing_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
					@Override
					public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
						return (long) arrayData.getMissingCount();
					}
				});
				this.put("No_data", new SampleLongMetaDataRecalculator<SampleNAD>() {
					@Override
					public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
						return (long) arrayData.getNoDataCount();
					}
				});
				this.put("Marker_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
					@Override
					public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
						return (long) arrayData.getMarkerCount();
					}
				});
				this.put("Unexpected_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
					@Override
					public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
						return (long) arrayData.getUnexpectedCount();
					}
				});
			}
		});
		// Assigned after super() because the missing-call predicates built in getColorSchemes read
		// this field.
		this.missing = missing;
	}

	@Override
	public boolean isMonomorphEnabledByDefault() {
		return false;
	}

	@Override
	public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD, SampleNAD> markerData) {
		// The order of the list is the order the schemes are added: minor allele, then the
		// optional ref/alt scheme, then the mapped scheme.
		List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes = new ArrayList<>();
		// mafColorScheme is minor allele color scheme
		
		Predicate<String> isHet = str -> {
			// Splitting on the empty string gives one element per character. "AG" gives ["A","G"],
			// which is a het. "AA" is not a het, and any call that is not exactly two characters
			// long is never a het.
			String[] split = str.split("");
			return split.length == 2? !split[0].equals(split[1]) : false;
		};

		Predicate<String> isMissing = str -> {
			// The comparison is exact, so only a call equal to the configured missing string
			// counts as missing.
			return str.equals(missing);
		};

		MinorAlleleColorScheme<MarkerNAD, SampleNAD> mafColorScheme = new MinorAlleleColorScheme<MarkerNAD, SampleNAD>(MINOR_ALLELE, isHet, isMissing, markerData);
		coloringSchemes.add(mafColorScheme);
		// find allele metadata
		Optional<String> findAny = markerData.getMarkerMetaDataNames().stream().map(e -> e.getDisplayedName()).filter(e -> Pattern.matches(".*alleles.*", e)).findAny();
		if(findAny.isPresent()) {
			// if there is allele metadata (name contains "alleles")
			Function<String, Predicate<String>> createIsMarkerRefPredicate = str -> {
				String[] split = str.split(ALELLE_SEP);
				// A value of just "/" splits into an empty array, so it falls through to
				// FAIL_PREDICATE.
				if(split.length > 0) {
					String ref = split[0] + split[0];
					return s -> s.equals(ref);
				} else {
					return FAIL_PREDICATE;
				}
			};
			// For "A/G", both orders "AG" and "GA" are accepted as the het call.
			Function<String, Predicate<String>> createIsMarkerHetPredicate = str -> {
				String[] split = str.split(ALELLE_SEP);
				if(split.length > 1) {
					String alelle1 = split[0];
					String alelle2 = split[1];
					String het1 = alelle1 + alelle2;
					String het2 = alelle2 + alelle1;
					return s -> s.equals(het1) || s.equals(het2);
				} else {
					return FAIL_PREDICATE;
				}
			};
			// The allele string is ignored; only the configured missing value matches.
			Function<String, Predicate<String>> createIsMarkerMissingPredicate = str -> s -> s.equals(missing);
			Function<String, Predicate<String>> createIsMarkerAltPredicate = str -> {
				String[] split = str.split(ALELLE_SEP);
				if(split.length > 1) {
					// For "A/G", the alternate call is "GG". A value with one part, such as "A",
					// matches nothing.
					String alt = split[1] + split[1];
					return s -> s.equals(alt);
				} else {
					return FAIL_PREDICATE;
				}
			};
			// The scheme is titled with the metadata name that was found.
			RefAltColorScheme<MarkerNAD, SampleNAD> refAndAltColorScheme = new RefAltColorScheme<>(findAny.get(), createIsMarkerRefPredicate, createIsMarkerAltPredicate, createIsMarkerHetPredicate, createIsMarkerMissingPredicate, markerData);
			coloringSchemes.add(refAndAltColorScheme);
		}
		// Raw constructor call; it receives the same missing string as the predicates above.
		coloringSchemes.add(new MappedColorScheme(markerData, missing));
		return coloringSchemes;
	}
}
