/*
 * Configures one-row codominant SNP data: "0" for the ref allele, "1" for the snp allele, "2" for
 * heterozygous and "-" for missing. The recalculator and CodomPackedGenotypicData both receive
 * these codes in the order ref, snp, het, missing, so the two agree on every call value.
 * getTwoRowConverter returns null, so no two-row conversion is offered.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.packed.CodomPackedGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartSnpOneRowRecalculator;

public class DartSnpOneRowMarkerDataCreator 
extends 
    AddableMarkerDataCreator<
			PackedMarkerSnpNucleotideArrayData, 
			PackedSampleSnpNucleotideArrayData, 
			DartSnpOneRowRecalculator<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData>,
			CodomPackedGenotypicData> {
	
	private static final String MISSING = "-";
	private static final String HET = "2";
	private static final String SNP = "1";
	private static final String REF = "0";

	public DartSnpOneRowMarkerDataCreator() {
		super(
				new DartSnpOneRowRecalculator<>(
						REF, SNP, HET, MISSING), 
				new CodomPackedGenotypicData(REF, SNP, HET, MISSING));
	}
		
	@Override
	public TwoRowConverter getTwoRowConverter() {
		return null;
	}
}
