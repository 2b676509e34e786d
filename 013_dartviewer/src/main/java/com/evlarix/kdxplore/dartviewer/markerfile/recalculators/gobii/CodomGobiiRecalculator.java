/*
 * Supplies the Hapmap-based recalculator with codominant metadata columns and colour schemes. The
 * constructor passes the superclass two maps keyed by column name, one for markers and one for
 * samples. Each entry derives its value from counts on the array data and never reads the original
 * value it is given. The four call strings given to the constructor are kept so getColorSchemes
 * can build predicates that recognise heterozygous and missing calls for the minor-allele and
 * mapped colour schemes.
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
import java.util.function.Predicate;

/**
 * This Class Calculates the Metedata needed for a Gobii Codom Export
 * 
 * @param <MarkerNAD>
 *            MarkerNucleotideArrayData
 * @param <SampleNAD>
 *            SampleNucleotideArrayData
 */
public class CodomGobiiRecalculator<MarkerNAD extends MarkerSnpNucleotideArrayData, SampleNAD extends SampleSnpNucleotideArrayData>
		extends HapmapRecalculator<MarkerNAD, SampleNAD> {

	// These variables are sent in so that the Color Schemes can check for these
	// values
	private final String missing;
	private final String het;
	private final String hom1;
	private final String hom2;
	
	/**
	 * The same key names the marker metadata column and is handed to MinorAlleleColorScheme, so
	 * the scheme and the column stay linked.
	 */
	private static final String MINOR_ALLELE="Minor Allele";

	public CodomGobiiRecalculator(String hom1, String hom2, String het, String missing) {
		super("Codominant", "Codominant Hapmap", null,
				new HashMap<String, MetaDataRecalculator<String, MarkerNAD, ?>>() {
					private static final long serialVersionUID = 1L;
					{
						put("Call_rate", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
								// This is the fraction of samples with data; for example, 90 data
								// points over 100 samples give 0.9. The division is in float, so a
								// zero divisor gives NaN or Infinity instead of an exception.
								return (float) arrayData.getDataCount() / (float) arrayData.getSampleCount();
							}
						});
						put("Data_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getDataCount();
							}
						});
						put("Het_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getHetCount();
							}
						});
						put("Het_freq", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
								// The frequency ratios divide by the data count, not by the sample
								// count, so missing calls do not dilute them. For example, 30 hets
								// in 90 data points give about 0.333.
								return (float) arrayData.getHetCount() / (float) arrayData.getDataCount();
							}
						});
						put("Hom_count_1", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getHom1Count();
							}
						});
						put("Hom_freq_1", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
								return (float) arrayData.getHom1Count() / (float) arrayData.getDataCount();
							}
						});
						put("Hom_count_2", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getHom2Count();
							}
						});
						put("Hom_freq_2", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
								return (float) arrayData.getHom2Count() / (float) arrayData.getDataCount();
							}
						});
						put("MAF", new MarkerFloatMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
								// Unlike the ratio entries above, the MAF value is passed through
								// Util.checkNAN before it is returned.
								return Util.checkNAN(arrayData.getMaf());
							}
						});
						put(MINOR_ALLELE, new MarkerStringMetaDataRecalculator<MarkerNAD>() {
							@Override
							public String getRecalculated(MarkerNAD arrayData, String origionalValue) {
								return arrayData.getMinorAllele();
							}
						});
						put("Missing_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getMissingCount();
							}
						});
						put("No_data", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getNoDataCount();
							}
						});
						put("Sample_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getSampleCount();
							}
						});
						put("Unexpected_count", new MarkerLongMetaDataRecalculator<MarkerNAD>() {
							@Override
							public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
								return (long) arrayData.getUnexpectedCount();
							}
						});
						
						
					}
				}, new HashMap<String, MetaDataRecalculator<String, SampleNAD, ?>>() {
					private static final long serialVersionUID = 1L;
					{

						put("Call_rate", new SampleFloatMetaDataRecalculator<SampleNAD>() {
							@Override
							public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
								// On the sample side the call rate divides by the marker count,
								// because each sample is scored across the markers.
								return (float) arrayData.getDataCount() / (float) arrayData.getMarkerCount();
							}
						});
						put("Data_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
							@Override
							public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
								return (long) arrayData.getDataCount();
							}
						});
						put("Het_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
							@Override
							public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
								return (long) arrayData.getHetCount();
							}
						});
						put("Het_freq", new SampleFloatMetaDataRecalculator<SampleNAD>() {
							@Override
							public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
								return (float) arrayData.getHetCount() / (float) arrayData.getDataCount();
							}
						});
						// Sample rows keep a single homozygous count and frequency, while marker
						// rows split them into Hom_count_1 and Hom_count_2.
						put("Hom_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
							@Override
							public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
								return (long) arrayData.getHomCount();
							}
						});
						put("Hom_freq", new SampleFloatMetaDataRecalculator<SampleNAD>() {
							@Override
							public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
								return (float) arrayData.getHomCount() / (float) arrayData.getDataCount();
							}
						});
						put("Missing_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
							@Override
							public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
								return (long) arrayData.getMissingCount();
							}
						});
						put("No_data", new SampleLongMetaDataRecalculator<SampleNAD>() {
							@Override
							public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
								return (long) arrayData.getNoDataCount();
							}
						});
						put("Marker_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
							@Override
							public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
								return (long) arrayData.getMarkerCount();
							}
						});
						put("Unexpected_count", new SampleLongMetaDataRecalculator<SampleNAD>() {
							@Override
							public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
								return (long) arrayData.getUnexpectedCount();
							}
						});
					}
				});
		this.missing = missing;
		this.hom1 = hom1;
		this.hom2 = hom2;
		this.het = het;
	}

	
	/**
	 * Returns false, so monomorphic handling starts out disabled for this recalculator.
	 */
	public boolean isMonomorphEnabledByDefault() {
		return false;
	}

	@Override
	public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD,SampleNAD> markerData) {
		List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes = new ArrayList<>();
		
		// Both tests use exact, case-sensitive string equality against the constructor arguments.
		Predicate<String> isHet = str -> str.equals(het);
		Predicate<String> isMissing = str -> str.equals(missing);

		
		// The minor-allele scheme is listed first and the mapped scheme second; the mapped scheme
		// receives only the missing call string.
		MinorAlleleColorScheme<MarkerNAD,SampleNAD>  mafColorScheme = new MinorAlleleColorScheme<>(MINOR_ALLELE,isHet, isMissing,markerData);
		
		coloringSchemes.add(mafColorScheme);
		
		coloringSchemes.add(new MappedColorScheme(markerData,missing));

		return coloringSchemes;
	}
	
}
