/*
 * Configures presence/absence data: "0" for absent, "1" for present and "-" for missing. The same
 * three constants go, in the order absent, present, missing, to both the recalculator and
 * DominantPackedGenotypicData. That way, changing one constant changes the codes in both places
 * together. getTwoRowConverter returns null, so no two-row form is offered.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.packed.DominantPackedGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerDominantNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleDominantNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartSilicoSnpRecalculator;

public class DartSilicoSnpMarkerDataCreator
    extends AddableMarkerDataCreator<
			PackedMarkerDominantNucleotideArrayData, 
			PackedSampleDominantNucleotideArrayData, 
			DartSilicoSnpRecalculator<
				PackedMarkerDominantNucleotideArrayData, 
				PackedSampleDominantNucleotideArrayData>,
			DominantPackedGenotypicData>
{
	private static final String MISSING = "-";
	private static final String ABSENT = "0";
	private static final String PRESENT = "1";
	
	public DartSilicoSnpMarkerDataCreator() {
		super(
				new DartSilicoSnpRecalculator<>(
						ABSENT, 
						PRESENT, 
						MISSING), 
				new DominantPackedGenotypicData(ABSENT, PRESENT, MISSING));
	}
	
	@Override
	public TwoRowConverter getTwoRowConverter() {
		return null;
	}
}
