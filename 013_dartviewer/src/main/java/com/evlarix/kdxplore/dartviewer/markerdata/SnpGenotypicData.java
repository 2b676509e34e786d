/*
 * Adds SNP counts to the genotypic view: marker queries split homozygotes into two kinds plus het,
 * sample queries count hom and het, and ref and snp labels are looked up per marker.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.util.function.LongUnaryOperator;

public interface SnpGenotypicData<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>>
		extends GenotypicData<MarkerNAD, SampleNAD> {

	int calcMarkerPackedHom1(int markerIdx, IndexFilter sampleIndexToOutput, LongUnaryOperator hom1);

	int calcMarkerPackedHom2(int markerIdx, IndexFilter sampleIndexToOutput, LongUnaryOperator hom2);

	int calcMarkerPackedHet(int markerIdx, IndexFilter sampleIndexToOutput, LongUnaryOperator het);

	int calcSamplePackedHom(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator hom);

	int calcSamplePackedHet(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator het);

	/**
	 * Redeclared from GenotypicData with the same signature; only the operator's parameter name
	 * differs.
	 */
	@Override
	int calcSamplePackedMissing(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator missing);

	String getRef(int markerIndex);

	String getSnp(int markerIndex);

}
