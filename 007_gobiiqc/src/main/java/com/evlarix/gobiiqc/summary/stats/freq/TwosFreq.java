package com.evlarix.gobiiqc.summary.stats.freq;

import com.evlarix.gobiiqc.summary.stats.counts.DataCount;
import com.evlarix.gobiiqc.summary.stats.counts.TwosCount;

/**
 * A default (implemented) interface that defines a method for returning frequencies
 * of twos. The interface is implemented through a default method,
 * therefore a class implementing the interface automatically has access to the 
 * twos frequency getter function (without having to implement it themselves).
 * This frequency getter function relies on the required implementation of
 * getTwosCount and getDataCount functions.
 * 
 *
 */
public interface TwosFreq extends TwosCount, DataCount {

	/**
	 * It takes the count of twos and divides that count by the 
	 * count of data records.
	 * 
	 * @return the frequency of twos.
	 */
	public default double getTwosFreq() {
		// Converting to double before dividing keeps fractional frequencies, so 5 twos in 10
		// records give 0.5 rather than 0. A data count of zero produces NaN or Infinity instead of
		// throwing ArithmeticException.
		return ((double) getTwosCount()) / ((double) getDataCount());
	}
}
