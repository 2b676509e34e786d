/*
 * Bit-set helpers over long arrays: precomputed single-bit masks, packing list positions into
 * bits, and counting set bits.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import java.util.List;
import java.util.function.Predicate;

public class BitMasks {
	public static final int BITS_IN_LONG = 64;

	public static long[] BIT_MASKS = new long[BITS_IN_LONG];
	static {
		for (int i = 0; i < BITS_IN_LONG;++i) {
			// Entry i has only bit i set, e.g. index 3 holds 8.
			BIT_MASKS[i] = 1l << i;
		}
	}

	// One bit per value, set where the condition holds; 64 values per long.
	public static long[] packData(List<String> values, Predicate<String> condition) {
		int count = values.size();

		// Rounds up to whole longs, e.g. 130 values need 3; an empty list gives 0, so the write
		// below indexes -1 and throws.
		int dataPointsPacked =(int)Math.ceil(1.0 * count/BITS_IN_LONG);
		long[] arr = new long[dataPointsPacked];
		arr[dataPointsPacked -1] =0;

		for (int idx = 0; idx < count; idx++) {
			if (condition.test(values.get(idx))) {
				// Value 70 lands in word 1, bit 6.
				arr[(int)Math.floor(idx/BITS_IN_LONG)]|= BIT_MASKS[idx % BITS_IN_LONG];
			}
		}
		return arr;
	}

	public static long[] empty(int dataPoints) {

		int dataPointsPacked =(int)Math.ceil(1.0 * dataPoints/BITS_IN_LONG);
		long[] arr = new long[dataPointsPacked];

		for (int i = 0; i < dataPointsPacked; i++) {
			arr[i] = 0;
		}
		return arr;
	}

	/**
	 * Each index must be non-negative and below the allocated word count times 64, or array access
	 * throws.
	 */
	public static long[] packData(List<Integer> indicies, int count) {
		long[] arr = empty(count);
		for (int idx: indicies) {
			packLong(arr, idx);
		}
		return arr;
	}
	private static void packLong(long[] arr, int idx) {
		arr[(int)Math.floor(idx/BITS_IN_LONG)]|= BIT_MASKS[idx % BITS_IN_LONG];
	}


	public static int count(long[] arr) {
		int sum = 0;
		for (long l: arr) {
			sum+=Long.bitCount(l);
		}

		return sum;

	}
}
