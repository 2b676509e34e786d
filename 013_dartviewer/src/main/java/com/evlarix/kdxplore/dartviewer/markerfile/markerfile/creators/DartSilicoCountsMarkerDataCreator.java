/*
 * Pairs a DartSilicoCountsRecalculator with a fresh CountPackedGenotypicData through the
 * two-argument super constructor, so no label is passed. getTwoRowConverter returns null, so this
 * format offers no two-row conversion.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartSilicoCountsRecalculator;

public class DartSilicoCountsMarkerDataCreator
    extends AddableMarkerDataCreator<
			PackedMarkerCountNucleotideArrayData, 
			PackedSampleCountNucleotideArrayData, 
			DartSilicoCountsRecalculator<
				PackedMarkerCountNucleotideArrayData, 
				PackedSampleCountNucleotideArrayData>,
			CountPackedGenotypicData>
{
	public DartSilicoCountsMarkerDataCreator() {
		super(new DartSilicoCountsRecalculator<>(), new CountPackedGenotypicData());
	}
	
	@Override
	public TwoRowConverter getTwoRowConverter() {
		return null;
	}
}
