/*
 * Counts and ratios over a collection of optional SSR allele pairs, taken either per marker or per
 * sample. Each method streams the whole collection again, and nothing is stored between calls. An
 * absent Optional is counted only by getUnexpectedCount. Present values are sorted by equality
 * with the EMPTY and MISSING constants and by the pair's own homozygous and heterozygous checks.
 * The Samples- and Marker- methods return the same numbers as the methods they call.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.SSR_AllelePair;

import java.util.Collection;
import java.util.Optional;

public class SSRMarkerSummaryStats {
	
	/**
	 * Summary statistics over SSR allele pair values.
	 * 
	 * The collection holds either the values for a single marker across all samples
	 * or the values for a single sample across all markers.
	 */

	public long getSampleCount(Collection<Optional<SSR_AllelePair>> values) {
		return getCount(values);
	}
	
	/**
	 * Shared by getSampleCount and getMarkerCount: present values other than EMPTY, so MISSING
	 * values count here but not in getDataCount.
	 */
	private long getCount(Collection<Optional<SSR_AllelePair>> values) {
		return values.stream().filter(e->e.isPresent()).filter(e->!e.get().equals(SSR_AllelePair.EMPTY)).count();
	}
	
	public long getMissingCount(Collection<Optional<SSR_AllelePair>> values) {
		return values.stream().filter(e->e.isPresent()).filter(e->e.get().equals(SSR_AllelePair.MISSING)).count();
	}
	
	public long getUnexpectedCount(Collection<Optional<SSR_AllelePair>> values) {
		// Absent values, which every other count here skips.
		return values.stream().filter(e->!e.isPresent()).count();
	}
	
	public long getNoData(Collection<Optional<SSR_AllelePair>> values) {
		return values.stream().filter(e->e.isPresent()).filter(e -> e.get().equals(SSR_AllelePair.EMPTY)).count();
	}
	
	public long getHomCount(Collection<Optional<SSR_AllelePair>> values) {
		return values.stream().filter(e->e.isPresent()).filter(e -> e.get().isHomozygous()).count();
	}
	
	public long getHetCount(Collection<Optional<SSR_AllelePair>> values) {
		return values.stream().filter(e->e.isPresent()).filter(e -> e.get().isHeterozygous()).count();
	}
	
	public long getDataCount(Collection<Optional<SSR_AllelePair>> values) {
		// Counts every present value except MISSING and EMPTY.
		return values.stream().filter(e -> e.isPresent()).filter(e->!e.get().equals(SSR_AllelePair.MISSING) && !e.get().equals(SSR_AllelePair.EMPTY)).count();
	}
	
	public float getHomFreq(Collection<Optional<SSR_AllelePair>> values) {
		long dataCount = getDataCount(values);
		// Zero data values give 0 instead of dividing by zero; e.g. 3 homozygous out of 4 data
		// values gives 0.75.
		return dataCount > 0 ? getHomCount(values)/(float)dataCount : 0f;
	}
	
	public float getHetFreq(Collection<Optional<SSR_AllelePair>> values) {
		long dataCount = getDataCount(values);
		return dataCount > 0 ? getHetCount(values) / (float)dataCount : 0f;
	}
	
	/**
	 * Data values over present non-EMPTY values; e.g. 10 present non-EMPTY values of which 2 are
	 * MISSING give 8/10 = 0.8, and a collection of only EMPTY or absent values gives 0.
	 */
	public float getCallRate(Collection<Optional<SSR_AllelePair>> values) {
		long sampleCount = getSampleCount(values);
		if(sampleCount != 0) {
			long dataCount = getDataCount(values);
			return (float)dataCount / sampleCount;
		}
		return 0.0F;
	}
	
	public long getMarkerCount(Collection<Optional<SSR_AllelePair>> values) {
		return getCount(values);
	}
	
	/**
	 * Delegates to getHetCount; the Samples- methods add no logic of their own.
	 */
	public long getSamplesHetCount(Collection<Optional<SSR_AllelePair>> values) {
		return getHetCount(values);
	}
	
	public long getSamplesHomCount(Collection<Optional<SSR_AllelePair>> values) {
		return getHomCount(values);
	}
	
	public float getSamplesHetFreq(Collection<Optional<SSR_AllelePair>> values) {
		return getHetFreq(values);
	}
	
	public float getSamplesHomFreq(Collection<Optional<SSR_AllelePair>> values) {
		return getHomFreq(values);
	}
	
}
