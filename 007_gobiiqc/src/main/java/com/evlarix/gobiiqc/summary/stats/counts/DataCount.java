package com.evlarix.gobiiqc.summary.stats.counts;

/**
 * An interface that defines a method for returning the count of data records.
 *
 */
public interface DataCount {

	/**
	 * Returns the count of data records.
	 * @return the count of data records
	 */
	long getDataCount();
}
