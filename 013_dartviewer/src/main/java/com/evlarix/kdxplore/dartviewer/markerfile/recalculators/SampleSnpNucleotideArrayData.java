package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.function.LongUnaryOperator;

/**
 * SNP data for a sample row, where the row runs across markers.
 */
public interface SampleSnpNucleotideArrayData extends SnpNucleotideArrayData {

	int calcPackedHom(LongUnaryOperator filter);

	int getHomCount();

	/**
	 * @return number of markers in the row
	 */
	int getMarkerCount();
}
