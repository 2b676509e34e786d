/*
 * Colours each genotype cell purely from its call value, by looking the value up in a
 * value-to-colour map. Each constructor picks a default map for one kind of data (SNP calls,
 * presence/absence, or only a missing value). It passes that map, the genotype list and the
 * "CallValueColor_" prefix to ValueMappedColorScheme. color then fills a cell rectangle of the
 * raster with the looked-up colour, or with white when the value has no entry.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.NucleotideArrayDataCache;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.awt.Color;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;

public class MappedColorScheme<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>>
	extends ValueMappedColorScheme<MarkerNAD, SampleNAD> {

	private static final long serialVersionUID = 1L;

	/**
	 * Reused red, green and blue buffer; each color call overwrites it before writing pixels, so
	 * one array serves every cell.
	 */
	private final int[] compArray = new int[3];

	public MappedColorScheme(MarkerData<?, ?> markerData, String ref, String alt, String het, String missing) {
		super("By Value", markerData.getGenotypes(), "CallValueColor_", getDefaultSnpMap(ref, alt, het, missing));
	}

	public MappedColorScheme(MarkerData<?, ?> markerData, String absent, String present, String missing) {
		super("By Value", markerData.getGenotypes(), "CallValueColor_", getDefaultPresenceMap(absent, present, missing));
	}

	public MappedColorScheme(MarkerData<MarkerNAD, SampleNAD> markerData, String missing) {
		super("By Value", markerData.getGenotypes(), "CallValueColor_", getDefaultMap(missing));
	}

	private static Map<String, Color> getDefaultMap(String missing) {
		Map<String, Color> defaultCallValueMap = new HashMap<>();
		defaultCallValueMap.put(missing, Color.WHITE);
		return defaultCallValueMap;
	}

	/**
	 * If two of the given values are equal, the later put wins, so a missing value equal to het
	 * ends up white.
	 */
	private static Map<String, Color> getDefaultSnpMap(String ref, String alt, String het, String missing) {
		Map<String, Color> defaultCallValueMap = new HashMap<>();
		defaultCallValueMap.put(ref, new Color(0, 51, 153));
		defaultCallValueMap.put(alt, new Color(0, 153, 0));
		defaultCallValueMap.put(het, new Color(0, 255, 204));
		defaultCallValueMap.put(missing, Color.WHITE);
		return defaultCallValueMap;
	}

	/**
	 * Unlike the SNP map, absence is white and missing gets a light blue, so absent and missing
	 * cells look different.
	 */
	private static Map<String, Color> getDefaultPresenceMap(String absent, String present, String missing) {
		Map<String, Color> defaultCallValueMap = new HashMap<>();
		defaultCallValueMap.put(absent, Color.WHITE);
		defaultCallValueMap.put(present, new Color(0, 51, 153));
		defaultCallValueMap.put(missing, new Color(153, 204, 255));
		return defaultCallValueMap;
	}

	@Override
	public Color getColor(int markerIdx, int sampleIdx, String callValue) {
		// Returns null for a value with no entry; color turns that into white.
		return mapping.get(callValue);
	}
	
	@Override
	public void update(NucleotideArrayDataCache<MarkerNAD> markerNucleotideArrayDataCache,
			NucleotideArrayDataCache<SampleNAD> sampleNucleotideArrayDataCache) {
		// colours depend only on the call value, nothing to recompute
	}

	@Override
	public void color(WritableRaster raster, int wL, int hL, int w, int h, int markerIdx, int sampleIdx, String callValue) {
		Color color = getColor(markerIdx, sampleIdx, callValue);
		if (color != null) {
			compArray[0] = color.getRed();
			compArray[1] = color.getGreen();
			compArray[2] = color.getBlue();
		} else {
			// unmapped values are painted white
			for (int k = 0; k < compArray.length; k++) {
				compArray[k] = 255;
			}

		}
		// Fills a w by h block with its top-left corner at (wL, hL), one pixel at a time. For
		// example, w = 3 and h = 2 make six setPixels calls, each reading three samples from
		// compArray.
		for (int i = wL; i < wL + w; i++) {
			for (int j = hL; j < hL + h; j++) {
				raster.setPixels(i, j, 1, 1, compArray);
			}
		}
	}
}
