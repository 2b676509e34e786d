package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

/**
 * Count view of a row whose genotypes are strings; adds only the per-genotype histogram of
 * non-missing calls.
 */
public interface CountNucleotideArrayData extends NucleotideArrayData<String> {

	/**
	 * Non Missing Counts, a histogram of the totals for each Genoptype, returns
	 * zeros if there are no non-null data
	 * 
	 * @return arrays of the totals for each sample row
	 */
	long[] getNonMissingCounts();
}
