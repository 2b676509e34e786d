/*
 * Declares the statistics a marker summary derives from a collection of optional genotype calls of
 * one enum type: category counts, three genotype classes with their counts and frequencies, call
 * rate, minor allele and MAF. CodomMarkerSummaryStats implements it for codominant calls.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.DatasetTypeEnum;

import java.util.Collection;
import java.util.Optional;

/**
 * SMS: Summary Marker Statistics
 */
public interface MarkerSummaryStats<T extends DatasetTypeEnum> {

	long getSampleCount(Collection<Optional<T>> values);

	long getMissingCount(Collection<Optional<T>> values);

	long getUnexpectedCount(Collection<Optional<T>> values);

	long getNoData(Collection<Optional<T>> values);

	/**
	 * Takes the collection, although the codominant implementation ignores it.
	 */
	T getHom1Class(Collection<Optional<T>> values);

	T getHetClass(Collection<Optional<T>> values);

	T getHom2Class(Collection<Optional<T>> values);

	long getHom1Count(Collection<Optional<T>> values);

	long getHetCount(Collection<Optional<T>> values);

	long getHom2Count(Collection<Optional<T>> values);

	long getDataCount(Collection<Optional<T>> values);

	float getCallRate(Collection<Optional<T>> values);

	float getHom1Freq(Collection<Optional<T>> values);

	float getHom2Freq(Collection<Optional<T>> values);

	float getHetFreq(Collection<Optional<T>> values);

	String getMinorAllele(Collection<Optional<T>> values);

	float getMAF(Collection<Optional<T>> values);

}
