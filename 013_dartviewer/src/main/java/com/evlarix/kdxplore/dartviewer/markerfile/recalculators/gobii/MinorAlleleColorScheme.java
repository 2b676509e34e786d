/*
 * Colours each genotype cell by comparing its call value with the minor allele recorded for that
 * cell's marker. update must run first: it looks up the marker metadata named by markerMafName and
 * keeps it, and until then getColor returns gray for every cell. The four category colours are
 * cached in fields from the inherited mapping at construction and refreshed after
 * saveColoringScheme. color paints a cell rectangle with the chosen colour.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.NucleotideArrayDataCache;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.awt.Color;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

public class MinorAlleleColorScheme<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>>
	extends ValueMappedColorScheme<MarkerNAD, SampleNAD>
 {
	private static final long serialVersionUID = 1L;
	private static final String MISSING = "Missing";
	private static final String HET = "Heterozygote";
	private static final String ALT = "Alternative";
	private static final String REF = "Minor Allele";
	/**
	 * The category labels serve both as keys into mapping and as the value list given to the
	 * superclass; the label "Minor Allele" is bound to the ref colour.
	 */
	private static final List<String> VALUES = Arrays.asList(REF, ALT, HET, MISSING);
	
	private final String markerMafName;
	private final MarkerData<MarkerNAD, ?> markerData;
	
	/**
	 * Cached copies of the mapping entries read by getColor; they change only when reloaded from
	 * mapping in the constructor or in saveColoringScheme.
	 */
	private Color ref;
	private Color alt;
	private Color het;
	private Color missing;
	private MetaData minorAlleleMetaData;
	private final Predicate<String> isHet;
	private final Predicate<String> isMissing;
	
	private final int[] compArray = new int[3];

	public MinorAlleleColorScheme(String markerMafName, Predicate<String> isHet, Predicate<String> isMissing,
			MarkerData<MarkerNAD, ?> markerData) {
		// markerMafName serves both as the scheme name passed to super and as the marker metadata
		// column read in update.
		super(markerMafName, VALUES, "MafColor_", getDefaultMap());
		this.markerMafName = markerMafName;
		this.markerData = markerData;
		this.isHet = isHet;
		this.isMissing = isMissing;
		MinorAlleleColorScheme.this.ref = MinorAlleleColorScheme.this.mapping.get(REF);
		MinorAlleleColorScheme.this.alt = MinorAlleleColorScheme.this.mapping.get(ALT);
		MinorAlleleColorScheme.this.het = MinorAlleleColorScheme.this.mapping.get(HET);
		MinorAlleleColorScheme.this.missing = MinorAlleleColorScheme.this.mapping.get(MISSING);
	}

	private static Map<String, Color> getDefaultMap() {
		Map<String, Color> defaultCallValueMap = new HashMap<>();
		defaultCallValueMap.put(REF, new Color(0, 51, 153));
		defaultCallValueMap.put(ALT, new Color(0, 153, 0));
		defaultCallValueMap.put(HET, new Color(0, 255, 204));
		defaultCallValueMap.put(MISSING, Color.WHITE);
		return defaultCallValueMap;
	}

	@Override
	public Color getColor(int markerIdx, int sampleIdx, String callValue) {
		if (minorAlleleMetaData != null) {
			String stringValue = minorAlleleMetaData.getStringValue(markerIdx);
			// The checks run in order, so a call equal to the marker's minor allele gets the ref
			// colour even if isHet or isMissing would also accept it. Anything matching none of
			// the three checks is coloured as alternative.
			if (stringValue.equals(callValue)) {
				return ref;
			}
			if (MinorAlleleColorScheme.this.isHet.test(callValue)) {
				return MinorAlleleColorScheme.this.het;
			}
			if (MinorAlleleColorScheme.this.isMissing.test(callValue)) {
				return MinorAlleleColorScheme.this.missing;
			}
			return alt;

		}
		// Reached only while no metadata has been stored by update.
		return Color.GRAY;
	}

	@Override
	public void saveColoringScheme(Properties properties) {
		super.saveColoringScheme(properties);
		// Re-reads the four colours from mapping once the superclass save has run, keeping
		// getColor in step with the map's current entries.
		ref = mapping.get( REF);
		alt = mapping.get( ALT);
		het = mapping.get(HET);
		missing = mapping.get(MISSING);
	}

	@Override
	public void update(NucleotideArrayDataCache<MarkerNAD> markerNucleotideArrayDataCache, NucleotideArrayDataCache<SampleNAD> sampleNucleotideArrayDataCache) 
	{
		
		MetaDataName markerMetaDataName = markerData.getMarkerMetaDataName(markerMafName);
		// Replaces the stored metadata on each call, so later getColor lookups use values computed
		// from the given marker cache.
		minorAlleleMetaData = markerData.getMarkerMetaData(markerMetaDataName, markerNucleotideArrayDataCache, null);
	}

	
	@Override
	public void color(WritableRaster raster, int wL, int hL, int w, int h, int markerIdx, int sampleIdx, String callValue) {
		Color color = getColor(markerIdx, sampleIdx, callValue);
		if (color != null) {
			compArray[0] = color.getRed();
			compArray[1] = color.getGreen();
			compArray[2] = color.getBlue();
		} else {
			for (int k = 0; k < compArray.length; k++) {
				compArray[k] = 255;
			}

		}
		for (int i = wL; i < wL + w; i++) {
			for (int j = hL; j < hL + h; j++) {
				raster.setPixels(i, j, 1, 1, compArray);
			}
		}
	}
}
