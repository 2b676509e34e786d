/*
 * Adds SNP counts to row data: heterozygous and missing totals. Each total also has a calc form
 * that takes a LongUnaryOperator filter.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.List;
import java.util.function.LongUnaryOperator;

public interface SnpNucleotideArrayData extends NucleotideArrayData<String> {
	int calcPackedHet(LongUnaryOperator filter);

	/**
	 * @return the number of hetro sites
	 */
	int getHetCount();

	int calcPackedMissing(LongUnaryOperator filter);

	@Override
	int getMissingCount();

	@Override
	List<String> getNonMissingGenotypes();
}
