package com.evlarix.gobiiqc.summary.stats.freq;

import com.evlarix.gobiiqc.summary.stats.counts.DataCount;
import com.evlarix.gobiiqc.summary.stats.counts.OnesCount;

/**
 * A default (implemented) interface that defines a method for returning frequencies
 * of ones. The interface is implemented through a default method,
 * therefore a class implementing the interface automatically has access to the 
 * ones frequency getter function (without having to implement it themselves).
 * This frequency getter function relies on the required implementation of
 * getOnesCount and getDataCount functions.
 * 
 *
 */
public interface OnesFreq extends OnesCount, DataCount {

	/**
	 * It takes the count of ones and divides that count by the 
	 * count of data records.
	 * 
	 * @return the frequency of ones.
	 */
	public default double getOnesFreq() {
		// The double casts prevent integer division: 2 ones in 8 records give 0.25, not 0. No
		// guard exists for a zero data count, so callers receive NaN (zero ones) or Infinity
		// rather than an error.
		return ((double) getOnesCount()) / ((double) getDataCount());
	}
}
