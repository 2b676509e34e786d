package com.evlarix.gobiiqc.summary.stats.counts;

/**
 * An interface that defines a method for returning counts of twos.
 *
 */
public interface TwosCount {

	/**
	 * Returns the count of twos.
	 * @return the count of twos
	 */
	long getTwosCount();
}
