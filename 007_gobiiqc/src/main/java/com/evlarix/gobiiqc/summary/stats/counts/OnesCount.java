package com.evlarix.gobiiqc.summary.stats.counts;

/**
 * An interface that defines a method for returning counts of ones.
 *
 */
public interface OnesCount {

	/**
	 * Returns the count of ones.
	 * @return the count of ones
	 */
	long getOnesCount();
}
