/*
 * Adds presence and absence counts to the genotypic view, per marker over a sample filter or per
 * sample over a marker filter, each taking the caller's LongUnaryOperator and returning an int.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.util.function.LongUnaryOperator;

public interface PresenceGenotypicData<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>>
		extends GenotypicData<MarkerNAD, SampleNAD> {

	int calcMarkerPackedPresence(int markerIdx, IndexFilter sampleIndexToOutput, LongUnaryOperator presence);

	int calcMarkerPackedAbsence(int markerIdx, IndexFilter sampleIndexToOutput, LongUnaryOperator absence);

	int calcSamplePackedPresence(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator presence);

	int calcSamplePackedAbsence(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator absence);

}
