package com.evlarix.gobiiqc.summary.stats.counts;

/**
 * An interface that defines a method for returning counts of zeros.
 *
 */
public interface ZeroCount {

	/**
	 * Returns the count of zeros.
	 * @return the count of zeros
	 */
	long getZerosCount();
}
