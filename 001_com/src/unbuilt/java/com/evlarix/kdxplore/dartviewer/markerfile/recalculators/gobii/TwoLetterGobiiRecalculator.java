/*
 * Recomputes summary metadata for two-letter genotype calls held as strings. The constructor hands
 * GobiiRecalculator two maps from metadata field name to recalculator. Each recalculator converts
 * the filtered call strings to optional TwoLetter alleles through asNucEnum, then asks one shared
 * static TwoLetterMarkerSummaryStats for the figure. The same conversion backs isValuesValid,
 * which accepts a collection only when every converted entry is present. "NN" serves as both the
 * missing singleton and the missing value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.gobiiqc.hapmap.types.TwoLetter;
import com.evlarix.gobiiqc.summary.stats.NonPhasedTwoLetterTypeWrapper;
import com.evlarix.gobiiqc.summary.stats.TwoLetterMarkerSummaryStats;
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

public class TwoLetterGobiiRecalculator extends GobiiRecalculator {

	/**
	 * Returned by both getMissingSingleton and getMissing, so the two missing markers are always
	 * the same string for this format.
	 */
	private static final String MISSING_SINGLETON = "NN";
	/**
	 * Static fields initialise in textual order, so this wrapper must stay above the stats object
	 * and STRING_TO_ALLELE_FUNC. Both of them read it during class initialisation and would see
	 * null if it were declared later.
	 */
	private static final NonPhasedTwoLetterTypeWrapper twoLetterTypeWrapper = new NonPhasedTwoLetterTypeWrapper();

	/**
	 * Static, so a single instance built on the same wrapper serves every recalculator in both
	 * maps and every instance of this class.
	 */
	private static final TwoLetterMarkerSummaryStats twoLetterMarkerSummaryStats = new TwoLetterMarkerSummaryStats(twoLetterTypeWrapper);

	public TwoLetterGobiiRecalculator() {
		// Passes the two names, a null and two maps to GobiiRecalculator. Each map is an anonymous
		// HashMap subclass whose instance initialiser fills it with super.put.
		super("TwoLetter Hapmap", "TwoLetter Hapmap", null, new HashMap<String, MetaDataRecalculator<String, ?>>()
		{
			// HashMap is Serializable, so the anonymous subclass declares its own
			// serialVersionUID.
			private static final long serialVersionUID = 1L;
			{
				// Each entry pairs a field name with a recalculator of matching value type: Float,
				// Long or String. No getRecalculated here reads its original value parameter, so
				// results depend only on the filtered calls.
				super.put("Call_rate", new FloatMetaDataRecalculator<String>() {
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return twoLetterMarkerSummaryStats.getCallRate(asNucEnum(filteredCallValues));}});
				super.put("Data_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getDataCount(asNucEnum(filteredCallValues));}});
				super.put("Het_class", new StringMetaDataRecalculator<String>() {
					// The class entries (Het_class, Hom_1_class, Hom_2_class) pass the stats
					// result through the inherited asString to produce the String value.
					@Override public String getRecalculated(List<String> filteredCallValues, String origionalValue) {return asString(twoLetterMarkerSummaryStats.getHetClass(asNucEnum(filteredCallValues)));}});
				super.put("Het_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getHetCount(asNucEnum(filteredCallValues));}});
				super.put("Het_freq", new FloatMetaDataRecalculator<String>() {
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return twoLetterMarkerSummaryStats.getHetFreq(asNucEnum(filteredCallValues));}});
				super.put("Hom_1_class", new StringMetaDataRecalculator<String>() {
					@Override public String getRecalculated(List<String> filteredCallValues, String origionalValue) {return asString(twoLetterMarkerSummaryStats.getHom1Class(asNucEnum(filteredCallValues)));}});
				super.put("Hom_1_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getHom1Count(asNucEnum(filteredCallValues));}});
				super.put("Hom_1_freq", new FloatMetaDataRecalculator<String>() {
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return twoLetterMarkerSummaryStats.getHom1Freq(asNucEnum(filteredCallValues));}});
				super.put("Hom_2_class", new StringMetaDataRecalculator<String>() {
					@Override public String getRecalculated(List<String> filteredCallValues, String origionalValue) {return asString(twoLetterMarkerSummaryStats.getHom2Class(asNucEnum(filteredCallValues)));}});
				super.put("Hom_2_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getHom2Count(asNucEnum(filteredCallValues));}});
				super.put("Hom_2_freq", new FloatMetaDataRecalculator<String>() {
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return twoLetterMarkerSummaryStats.getHom2Freq(asNucEnum(filteredCallValues));}});
				super.put("MAF", new FloatMetaDataRecalculator<String>() {
					// MAF is the only entry whose stats result goes through checkNAN before being
					// returned.
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return checkNAN(twoLetterMarkerSummaryStats.getMAF(asNucEnum(filteredCallValues)));}});
				super.put("Minor_allele", new StringMetaDataRecalculator<String>() {
					// Unlike the class entries, Minor_allele returns the stats result directly,
					// without asString.
					@Override public String getRecalculated(List<String> filteredCallValues, String origionalValue) {return twoLetterMarkerSummaryStats.getMinorAllele(asNucEnum(filteredCallValues));}});
				super.put("Missing_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getMissingCount(asNucEnum(filteredCallValues));}});
				super.put("No_data", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getNoData(asNucEnum(filteredCallValues));}});
				super.put("Sample_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getSampleCount(asNucEnum(filteredCallValues));}});
				super.put("Unexpected_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getUnexpectedCount(asNucEnum(filteredCallValues));}});
		}}, new HashMap<String, MetaDataRecalculator<String, ?>>()
		{
			private static final long serialVersionUID = 1L;
			{
				// This map calls the getSamples* variants for call rate, het count, het freq, hom
				// count and hom freq. Data_count, Missing_count, No_data and Unexpected_count call
				// the same stats methods as the first map. It has Hom_count, Hom_freq and
				// Marker_count in place of the first map's class, per-homozygote, MAF,
				// Minor_allele and Sample_count entries.
				super.put("Call_rate", new FloatMetaDataRecalculator<String>() {
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return twoLetterMarkerSummaryStats.getSamplesCallRate(asNucEnum(filteredCallValues));}});
				super.put("Data_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getDataCount(asNucEnum(filteredCallValues));}});
				super.put("Het_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getSamplesHetCount(asNucEnum(filteredCallValues));}});
				super.put("Het_freq", new FloatMetaDataRecalculator<String>() {
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return twoLetterMarkerSummaryStats.getSamplesHetFreq(asNucEnum(filteredCallValues));}});
				super.put("Hom_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getSamplesHomCount(asNucEnum(filteredCallValues));}});
				super.put("Hom_freq", new FloatMetaDataRecalculator<String>() {
					@Override public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {return twoLetterMarkerSummaryStats.getSamplesHomFreq(asNucEnum(filteredCallValues));}});
				super.put("Missing_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getMissingCount(asNucEnum(filteredCallValues));}});
				super.put("No_data", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getNoData(asNucEnum(filteredCallValues));}});
				super.put("Marker_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getMarkerCount(asNucEnum(filteredCallValues));}});
				super.put("Unexpected_count", new LongMetaDataRecalculator<String>() {
					@Override public Long getRecalculated(List<String> filteredCallValues, Long origionalValue) {return twoLetterMarkerSummaryStats.getUnexpectedCount(asNucEnum(filteredCallValues));}});
			}});
	}
	
	/**
	 * Converts one call string to an optional allele by passing the wrapper's data alleles, the
	 * key extractor getValue and the string to the inherited lookup. isValuesValid counts an empty
	 * result as an invalid call.
	 */
	private static final Function<String, Optional<TwoLetter>> STRING_TO_ALLELE_FUNC = new Function<String, Optional<TwoLetter>>(){

		// The allele collection is copied into an array once, when this function object is created
		// during class initialisation. Every later lookup reuses that array, so changes to
		// dataAlleles made after that point are not seen.
		private TwoLetter [] asArray = twoLetterTypeWrapper.dataAlleles.toArray(new TwoLetter[twoLetterTypeWrapper.dataAlleles.size()]);
		@Override
		public Optional<TwoLetter> apply(String s) {
			return lookup(asArray, 
					e -> e.getValue(),
					s);
		}};
		
	/**
	 * Returns a new list with one Optional per input string, in the collection's iteration order,
	 * so an empty collection gives an empty list. Every recalculator and isValuesValid come
	 * through here, so each stats call decodes the whole list again.
	 */
	protected static Collection<Optional<TwoLetter>> asNucEnum(Collection<String> values) {
		return values.stream()
				.map(STRING_TO_ALLELE_FUNC)
				.collect(Collectors.toList());
	}

	/**
	 * Both missing accessors return the same constant; changing MISSING_SINGLETON changes both.
	 */
	@Override
	public String getMissingSingleton() {
		return MISSING_SINGLETON;
	}
	
	@Override
	public String getMissing() {
		return MISSING_SINGLETON;
	}

	/**
	 * allMatch is true on an empty stream, so an empty collection counts as valid. Otherwise a
	 * single string that converts to an empty Optional makes the whole collection invalid.
	 */
	@Override
	public boolean isValuesValid( Collection<String> Strings ) {
		return asNucEnum(Strings).stream().allMatch(e->e.isPresent());
	}

	/**
	 * Returns false unconditionally for this two-letter format, overriding the base class setting.
	 */
	@Override
	public boolean isMonomorphEnabledByDefault() {
		return false;
	}

	
}
