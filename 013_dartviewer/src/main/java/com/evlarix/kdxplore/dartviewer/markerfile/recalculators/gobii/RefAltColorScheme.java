/*
 * Colours each genotype cell as reference, alternative, heterozygote or missing by testing its
 * call value against predicates built for that cell's marker. The constructor receives four
 * factories, each turning one marker's allele field value into a predicate. update reads that
 * field for every marker and builds four predicate lists indexed by marker. Until update has run,
 * and whenever no predicate accepts a call, getColor returns gray. Colours are cached from the
 * inherited mapping at construction and reloaded after saveColoringScheme, and color paints a cell
 * rectangle with the chosen colour.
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
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RefAltColorScheme<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>>
	extends ValueMappedColorScheme<MarkerNAD, SampleNAD> 
{
	private static final String UNKNOWN = "Unknown";
	private static final long serialVersionUID = 1L;
	private static final String MISSING = "Missing";
	private static final String HET = "Heterozygote";
	private static final String ALT = "Alternative";
	private static final String REF = "Reference";
	/**
	 * Unknown is a fifth category here, with gray as its default, beside the four also used by
	 * MinorAlleleColorScheme; the "MafColor_" prefix passed to super is the same one that class
	 * uses.
	 */
	private static final List<String> VALUES = Arrays.asList(REF, ALT, HET, MISSING, UNKNOWN);
	
	private final String alleleFieldName;
	private final MarkerData<MarkerNAD, ?> markerData;
	
	private Color ref;
	private Color alt;
	private Color het;
	private Color missing;
	private Color unknown;
	/**
	 * Parallel lists with one entry per marker, all four assigned together in update; position i
	 * holds the predicate built from marker i's allele value.
	 */
	private List<Predicate<String>> isMarkerRef;
	private List<Predicate<String>> isMarkerAlt;
	private List<Predicate<String>> isMarkerHet;
	private List<Predicate<String>> isMarkerMissing;
	
	/**
	 * Factories applied once per marker in update; each takes that marker's allele string and
	 * returns a test on call values.
	 */
	private final Function<String, Predicate<String>> createIsMarkerRefPredicate;
	private final Function<String, Predicate<String>> createIsMarkerAltPredicate;
	private final Function<String, Predicate<String>> createIsMarkerHetPredicate;
	private final Function<String, Predicate<String>> createIsMarkerMissingPredicate;
	
	private final int[] compArray = new int[3];

	public RefAltColorScheme(String alleleFieldName, Function<String, Predicate<String>> createIsMarkerRefPredicate,
			Function<String, Predicate<String>> createIsMarkerAltPredicate,
			Function<String, Predicate<String>> createIsMarkerHetPredicate,
			Function<String, Predicate<String>> createIsMarkerMissingPredicate, MarkerData<MarkerNAD, ?> markerData) {
		super("Ref&Alt", VALUES, "MafColor_", getDefaultMap());
		this.alleleFieldName = alleleFieldName;
		this.markerData = markerData;
		this.createIsMarkerRefPredicate = createIsMarkerRefPredicate;
		this.createIsMarkerAltPredicate = createIsMarkerAltPredicate;
		this.createIsMarkerHetPredicate = createIsMarkerHetPredicate;
		this.createIsMarkerMissingPredicate = createIsMarkerMissingPredicate;
		ref = RefAltColorScheme.this.mapping.get(REF);
		alt = RefAltColorScheme.this.mapping.get(ALT);
		het = RefAltColorScheme.this.mapping.get(HET);
		missing = mapping.get(MISSING);
		unknown = mapping.get(UNKNOWN);
	}

	private static Map<String, Color> getDefaultMap() {
		Map<String, Color> defaultCallValueMap = new HashMap<>();
		defaultCallValueMap.put(REF, new Color(0, 51, 153));
		defaultCallValueMap.put(ALT, new Color(0, 153, 0));
		defaultCallValueMap.put(HET, new Color(0, 255, 204));
		defaultCallValueMap.put(MISSING, Color.WHITE);
		defaultCallValueMap.put(UNKNOWN, Color.GRAY);
		return defaultCallValueMap;
	}

	@Override
	public Color getColor(int markerIdx, int sampleIdx, String callValue) {
		// Checking isMarkerRef alone is enough, because update sets all four lists in the same
		// call.
		if (isMarkerRef != null) {
			// The order decides overlaps: ref, then het, then missing, then alt. A call accepted
			// by both the ref and het predicates is therefore coloured as reference.
			if (isMarkerRef.get(markerIdx).test(callValue)) {
				return ref;
			}
			if (isMarkerHet.get(markerIdx).test(callValue)) {
				return het;
			}
			if (isMarkerMissing.get(markerIdx).test(callValue)) {
				return missing;
			}
			if (isMarkerAlt.get(markerIdx).test(callValue)) {
				return alt;
			}

		}
		// Gray is used when no predicate accepts the call or update has not run. markerIdx must be
		// below the number of markers seen in update for the list lookups above to succeed.
		return Color.GRAY;
	}

	@Override
	public void saveColoringScheme(Properties properties) {
		super.saveColoringScheme(properties);
		// Reloads every cached colour, including unknown, from mapping once the superclass save
		// has run.
		ref = mapping.get( REF);
		alt = mapping.get( ALT);
		het = mapping.get(HET);
		missing = mapping.get(MISSING);
		unknown = mapping.get(UNKNOWN);
	}

	@Override
	public void update(NucleotideArrayDataCache<MarkerNAD> markerNucleotideArrayDataCache,
			NucleotideArrayDataCache<SampleNAD> sampleNucleotideArrayDataCache) {
		MetaDataName markerMetaDataName = markerData.getMarkerMetaDataName(alleleFieldName);
		MetaData alleleMetaData = markerData.getMarkerMetaData(markerMetaDataName, markerNucleotideArrayDataCache, null);
		// one set of predicates per marker, built from that marker's allele value
		List<String> asList = Arrays.asList(alleleMetaData.getStringValues());
		// For example, if marker 2's allele value is v, isMarkerRef.get(2) is
		// createIsMarkerRefPredicate.apply(v), so each predicate's index matches its marker index.
		isMarkerRef = asList.stream().map(createIsMarkerRefPredicate).collect(Collectors.toList());
		isMarkerHet = asList.stream().map(createIsMarkerHetPredicate).collect(Collectors.toList());
		isMarkerAlt = asList.stream().map(createIsMarkerAltPredicate).collect(Collectors.toList());
		isMarkerMissing = asList.stream().map(createIsMarkerMissingPredicate).collect(Collectors.toList());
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
