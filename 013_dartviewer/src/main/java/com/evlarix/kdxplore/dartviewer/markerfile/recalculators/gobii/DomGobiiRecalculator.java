/*
 * Supplies the recalculation rules and colouring for dominant (presence/absence) marker data. The
 * constructor hands the superclass two maps keyed by metadata column name, one for markers and one
 * for samples. Each entry recomputes its column from the counts held by one marker's or one
 * sample's nucleotide array data, and ignores the original value passed in. The missing call value
 * given to the constructor is stored and later used by getColorSchemes to build its single colour
 * scheme, and monomorph filtering starts switched off.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerPresenceNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SamplePresenceNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.StringMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GOBII Dominant Recalculator
 */
public class DomGobiiRecalculator<
         MarkerNAD extends MarkerPresenceNucleotideArrayData,
         SampleNAD extends SamplePresenceNucleotideArrayData>
	extends HapmapRecalculator<MarkerNAD, SampleNAD>  {
	
	/**
	 * Call value that marks missing data, handed on to the colour scheme in getColorSchemes.
	 */
	private final String missing;
	
	/**
	 * @param missing call value that denotes missing data
	 */
	public DomGobiiRecalculator(String missing) {
		// Marker type "Dominant", display name "Dominant Hapmap" and a null tooltip go to the
		// superclass. The maps are built by double-brace initialisation: an anonymous HashMap
		// subclass whose instance block fills it, which is why each declares a serialVersionUID
		// (HashMap is Serializable).
		super("Dominant", "Dominant Hapmap", null, 
				new HashMap<String, MetaDataRecalculator<String,MarkerNAD,?>>() {
			private static final long serialVersionUID = 1L;

		{
			// Entries in this map are evaluated per marker, with arrayData holding that marker's
			// counts across the samples.
			put("Call_rate", new FloatMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
					// The float cast forces floating-point division; with integers alone, 90 / 100
					// would give 0. With 90 calls over 100 samples the rate is 0.9.
					return arrayData.getDataCount() / (float) arrayData.getSampleCount();
				}
				
			});
			put("Data_count", new LongMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
					return (long) arrayData.getDataCount();
				}
				
			});
			put("Absence_count", new LongMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Long getRecalculated(MarkerNAD arrayData, Long origional) {
					return (long) arrayData.getAbsentCount();
				}
				
			});
			put("Absence_freq", new FloatMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
					// Frequency is taken over called data, not over all samples: 30 absent out of
					// 90 calls gives about 0.333. If the data count is zero, float division yields
					// NaN or Infinity rather than throwing an exception.
					return arrayData.getAbsentCount() / (float) arrayData.getDataCount();
				}
				
			});
			put("Presence_count", new LongMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Long getRecalculated(MarkerNAD arrayData, Long origionalValue) {
					return (long) arrayData.getPresentCount();
				}
				
			});
			put("Presence_freq", new FloatMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
					return arrayData.getPresentCount() / (float) arrayData.getDataCount();
				}
				
			});
			put("MAF", new FloatMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Float getRecalculated(MarkerNAD arrayData, Float origional) {
					// Only this entry passes its result through Util.checkNAN; the frequency
					// entries return whatever the float division produces.
					return Util.checkNAN(arrayData.getMaf());
				}
				
			});
			// The minor allele is taken from the recomputed data rather than copied from the file;
			// the sample map has neither this entry nor an MAF entry.
			put("Minor_allele", new StringMetaDataRecalculator<MarkerNAD>() {
				@Override
				public String getRecalculated(MarkerNAD arrayData, String origional)
				{
					return arrayData.getMinorAllele();
				}
				
			});
			put("Missing_count", new LongMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Long getRecalculated(MarkerNAD arrayData, Long origional)
				{
					return (long) arrayData.getMissingCount();
				}
				
			});
			put("No_data", new LongMetaDataRecalculator<MarkerNAD>() {
				
				@Override
				public Long getRecalculated(MarkerNAD arrayData, Long origionalValue)
				{
					return (long) arrayData.getNoDataCount();
				}
				
			});
			put("Sample_count", new LongMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Long getRecalculated(MarkerNAD arrayData, Long origional)
				{
					return (long) arrayData.getSampleCount();
				}
				
			});
			put("Unexpected_count", new LongMetaDataRecalculator<MarkerNAD>() {
				@Override
				public Long getRecalculated(MarkerNAD arrayData, Long origionalValue)
				{
					return (long) arrayData.getUnexpectedCount();
				}
				
			});

		}}, 
				new HashMap<String, MetaDataRecalculator<String, SampleNAD, ?>>() {
			private static final long serialVersionUID = 1L;
		{
			// Sample-side entries mirror the marker ones, but each arrayData holds one sample's
			// counts across the markers, so rates divide by the marker count.
			put("Call_rate", new FloatMetaDataRecalculator<SampleNAD>() {
				@Override
				public Float getRecalculated(SampleNAD arrayData, Float origional) {
					// For a sample with 450 calls over 500 markers this gives 0.9.
					return arrayData.getDataCount() / (float) arrayData.getMarkerCount();
				}
				
			});
			put("Data_count", new LongMetaDataRecalculator<SampleNAD>() {
				@Override
				public Long getRecalculated(SampleNAD arrayData, Long origional) {
					return (long) arrayData.getDataCount();
				}
				
			});
			put("Absence_count", new LongMetaDataRecalculator<SampleNAD>() {
				@Override
				public Long getRecalculated(SampleNAD arrayData, Long orgional) {
					return (long) arrayData.getAbsentCount();
				}
				
			});
			put("Absence_freq", new FloatMetaDataRecalculator<SampleNAD>() {
				@Override
				public Float getRecalculated(SampleNAD arrayData, Float origional) {
					return arrayData.getAbsentCount() / (float) arrayData.getDataCount();
				}
				
			});
			put("Presence_count", new LongMetaDataRecalculator<SampleNAD>() {
				@Override
				public Long getRecalculated(SampleNAD arrayData, Long originalValue) {
					return (long) arrayData.getPresentCount();
				}
				
			});
			put("Presence_freq", new FloatMetaDataRecalculator<SampleNAD>() {
				@Override
				public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
					return arrayData.getPresentCount() / (float) arrayData.getDataCount();
				}
				
			});
			put("Missing_count", new LongMetaDataRecalculator<SampleNAD>() {
				@Override
				public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
					return (long) arrayData.getMissingCount();
				}

			});
			put("No_data", new LongMetaDataRecalculator<SampleNAD>() {

				@Override
				public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
					return (long) arrayData.getNoDataCount();
				}
			});
			// Takes the place of the marker map's Sample_count entry.
			put("Marker_count", new LongMetaDataRecalculator<SampleNAD>() {
				@Override
				public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
					return (long) arrayData.getMarkerCount();
				}
			});
			put("Unexpected_count", new LongMetaDataRecalculator<SampleNAD>() {
				@Override
				public Long getRecalculated(SampleNAD arrayData, Long origionalValue) {
					return (long) arrayData.getUnexpectedCount();
				}
			});

		}});
		// Assigned after super returns, as Java requires; none of the anonymous recalculators read
		// it.
		this.missing = missing;
	}

	/**
	 * Returns false so the monomorph option starts disabled for this marker type.
	 */
	@Override
	public boolean isMonomorphEnabledByDefault() {
		return false;
	}
	
	/**
	 * Builds a new list on each call holding one MappedColorScheme, whose default map colours only
	 * the missing value, in white.
	 */
	@Override
	public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD, SampleNAD> markerData) {
		List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes = new ArrayList<>();
		coloringSchemes.add(new MappedColorScheme<>(markerData, missing));
		return coloringSchemes;
	}
	
}
