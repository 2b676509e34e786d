/*
 * Sets up a hapmap recalculator labelled SSR that recalculates no marker or sample metadata,
 * because both maps it passes to the superclass are empty. The monomorph option is off by default.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("rawtypes")
public class SsrGobiiRecalculator<
MarkerNAD extends NucleotideArrayData<String>, 
SampleNAD extends NucleotideArrayData<String>> 
extends HapmapRecalculator<MarkerNAD, SampleNAD> {
	
	public SsrGobiiRecalculator() {
		// Both names are passed to the superclass together with a null third argument and two
		// empty recalculator maps.
		super("SSR", "SSR Hapmap", null, 
				Collections.emptyMap(), 
				Collections.emptyMap());
	}

	@Override
	public boolean isMonomorphEnabledByDefault() {
		return false;
	}

	@Override
	public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD, SampleNAD> markerData) {
		throw new RuntimeException("NYI");
	}

}
