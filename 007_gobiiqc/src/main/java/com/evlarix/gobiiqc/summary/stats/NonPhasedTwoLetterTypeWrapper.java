/*
 * Configures TwoLetterTypeWrapper with seven constant groups from TwoLetterNonPhased, passed in
 * the order of the superclass constructor's parameters.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.TwoLetterNonPhased;

public class NonPhasedTwoLetterTypeWrapper extends TwoLetterTypeWrapper {

	public NonPhasedTwoLetterTypeWrapper() {
		super(TwoLetterNonPhased.HOMOZYGOTES,
				TwoLetterNonPhased.HETEROZYGOTES,
				TwoLetterNonPhased.MISSING_VARIANTS,
				TwoLetterNonPhased.VALID_ALLELES,
				TwoLetterNonPhased.DATA_ALLELES,
				TwoLetterNonPhased.EMPTY,
				TwoLetterNonPhased.ALLELES);
	}

}
