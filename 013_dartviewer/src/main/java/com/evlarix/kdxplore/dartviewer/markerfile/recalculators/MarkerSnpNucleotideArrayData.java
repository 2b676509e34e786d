package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.function.LongUnaryOperator;

/**
 * SNP data for a marker row, with homozygous counts for each of its two nucleotides.
 */
public interface MarkerSnpNucleotideArrayData extends SnpNucleotideArrayData {

	/**
	 * @return the homo count of the first nucleotide
	 */
	int getHom1Count();

	/**
	 * Same count as getHom1Count(), but computed with the given operator applied, as the filter
	 * overloads elsewhere do.
	 */
	int getHom1Count(LongUnaryOperator op);

	/**
	 * @return the homo count of the second nucleotide
	 */
	int getHom2Count();

	int getHom2Count(LongUnaryOperator op);

	/**
	 * @return number of samples in the row
	 */
	int getSampleCount();

	/**
	 * @return minor allelle frequency
	 */
	float getMaf();

	/**
	 * @return minor allele
	 */
	String getMinorAllele();
}
