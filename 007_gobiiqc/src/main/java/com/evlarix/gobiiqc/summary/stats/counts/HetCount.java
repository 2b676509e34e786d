package com.evlarix.gobiiqc.summary.stats.counts;

/**
 * An interface that defines a method for returning counts of heterozygous
 * calls.
 *
 */
public interface HetCount {

	/**
	 * Returns the count of heterozygous calls.
	 * @return the count of heterozygous calls
	 */
	long getHetCount();
}
