package com.evlarix.gobiiqc.summary.stats.freq;

import com.evlarix.gobiiqc.summary.stats.counts.DataCount;
import com.evlarix.gobiiqc.summary.stats.counts.ZeroCount;

/**
 * A default (implemented) interface that defines a method for returning frequencies
 * of zeros. The interface is implemented through a default method,
 * therefore a class implementing the interface automatically has access to the 
 * zeros frequency getter function (without having to implement it themselves).
 * This frequency getter function relies on the required implementation of
 * getZerosCount and getDataCount functions.
 * 
 *
 */
public interface ZerosFreq extends ZeroCount, DataCount {

	/**
	 * It takes the count of zeros and divides that count by the 
	 * count of data records.
	 * 
	 * @return the frequency of zeros.
	 */
	public default double getZerosFreq() {
		// Both operands become doubles, so 1 zero among 3 records gives about 0.333 instead of 0.
		// Zero data records produce NaN or Infinity; callers must check the data count first if
		// that matters.
		return ((double) getZerosCount()) / ((double) getDataCount());
	}
}
