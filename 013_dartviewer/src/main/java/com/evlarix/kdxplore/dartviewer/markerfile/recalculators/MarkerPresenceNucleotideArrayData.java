package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

/**
 * Presence data for a marker row, adding the sample count and the minor allele figures.
 */
public interface MarkerPresenceNucleotideArrayData extends PresenceNucleotideArrayData {

	/**
	 * @return number of samples in the row
	 */
	int getSampleCount();

	/**
	 * @return minor allelle frequency
	 */
	float getMaf();

	/**
	 * @return minor allelle
	 */
	String getMinorAllele();
}
