package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.List;
import java.util.function.LongUnaryOperator;

public interface NucleotideArrayData<GENOTYPE> {

	/**
	 * Identity operator, passed where an overload taking an operator must be called without
	 * changing any value.
	 */
	LongUnaryOperator DEFAULT_LONG_OPERAND = l -> l;

	/**
	 * Filtered Call() Values for the currently displaying row
	 * 
	 * @return list of genotypes for a row currently matching a filter
	 */
	List<GENOTYPE> getFilteredCallValues();

	/**
	 * @return total number of samples in the current row
	 */
	int getDataCount();

	/**
	 * @return number of missing values in the current row
	 */
	int getNoDataCount();

	/**
	 * @return number of unexpected values in the current row
	 */
	int getUnexpectedCount();

	/**
	 * @return number of missing values in the current row
	 */
	int getMissingCount();

	List<GENOTYPE> getNonMissingGenotypes();

}
