package com.evlarix.gobiiqc.summary.stats.freq;

import com.evlarix.gobiiqc.summary.stats.counts.DataCount;
import com.evlarix.gobiiqc.summary.stats.counts.HetCount;

/**
 * A default (implemented) interface that defines a method for returning frequencies
 * of heterozygous calls. The interface is implemented through a default method,
 * therefore a class implementing the interface automatically has access to the 
 * heterozygous frequency getter function (without having to implement it themselves).
 * This frequency getter function relies on the required implementation of
 * getHetCount and getDataCount functions.
 * 
 *
 */
public interface HetFreq extends HetCount, DataCount {

	/**
	 * It takes the count of heterozygous calls and divides that count by the 
	 * count of data records.
	 * 
	 * @return the frequency of heterozygous calls.
	 */
	public default double getHetFreq() {
		// Both counts are cast to double before dividing, so the result keeps its fraction; with
		// long division, 3 het calls out of 4 records would give 0 instead of 0.75. A data count
		// of zero yields NaN or Infinity, never an exception.
		return ((double) getHetCount()) / ((double) getDataCount());
	}
}
