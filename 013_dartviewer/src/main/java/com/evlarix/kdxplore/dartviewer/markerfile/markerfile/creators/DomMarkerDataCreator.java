/*
 * Configures dominant presence/absence data with "1" for presence, "0" for absence and "N" for
 * missing. The recalculator receives only the missing code, while DominantPackedGenotypicData gets
 * absence, presence and missing in that order. getTwoRowConverter returns null, so no two-row
 * conversion is offered.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.packed.DominantPackedGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerDominantNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleDominantNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.DomGobiiRecalculator;

public class DomMarkerDataCreator 
extends 
    AddableMarkerDataCreator<
			PackedMarkerDominantNucleotideArrayData, 
			PackedSampleDominantNucleotideArrayData, 
			DomGobiiRecalculator<
				PackedMarkerDominantNucleotideArrayData, 
				PackedSampleDominantNucleotideArrayData>,
			DominantPackedGenotypicData>
{
	private static final String MISSING = "N"; // gobii uses N
	private static final String PRESENCE = "1";
	private static final String ABSENCE = "0";

	public DomMarkerDataCreator() {
		super(
				new DomGobiiRecalculator<>(
						MISSING), 
				new DominantPackedGenotypicData(
						ABSENCE, PRESENCE, MISSING));
	}
	
	@Override
	public TwoRowConverter getTwoRowConverter() {
		return null;
	}
}
