package com.evlarix.gobiiqc.summary.stats.counts;

/**
 * An interface that defines a method for returning counts of homozygous calls.
 *
 */
public interface HomCount {

	/**
	 * Returns the count of homozygous calls.
	 * @return the count of homozygous calls
	 */
	long getHomCount();
}
