package com.evlarix.gobiiqc.summary.stats.freq;

import com.evlarix.gobiiqc.summary.stats.counts.DataCount;
import com.evlarix.gobiiqc.summary.stats.counts.HomCount;

/**
 * A default (implemented) interface that defines a method for returning frequencies
 * of homozygous calls. The interface is implemented through a default method,
 * therefore a class implementing the interface automatically has access to the 
 * homozygous frequency getter function (without having to implement it themselves).
 * This frequency getter function relies on the required implementation of
 * getHomCount and getDataCount functions.
 * 
 *
 */
public interface HomFreq extends HomCount, DataCount {

	/**
	 * It takes the count of homozygous calls and divides that count by the 
	 * count of data records.
	 * 
	 * @return the frequency of homozygous calls.
	 */
	public default double getHomFreq() {
		// Casting both longs to double keeps the fraction, e.g. 1 homozygous call in 4 records
		// gives 0.25 rather than 0. When getDataCount returns zero the result is NaN or Infinity
		// instead of an exception.
		return ((double) getHomCount()) / ((double) getDataCount());
	}
}
