/*
 * Configures TwoLetterTypeWrapper with seven constant groups from TwoLetterPhased, passed in the
 * order of the superclass constructor's parameters.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.TwoLetterPhased;

public class PhasedTwoLetterTypeWrapper extends TwoLetterTypeWrapper {

	public PhasedTwoLetterTypeWrapper() {
		super(TwoLetterPhased.HOMOZYGOTES,
				TwoLetterPhased.HETEROZYGOTES,
				TwoLetterPhased.MISSING_VARIANTS,
				TwoLetterPhased.VALID_ALLELES,
				TwoLetterPhased.DATA_ALLELES,
				TwoLetterPhased.EMPTY,
				TwoLetterPhased.ALLELES);
	}

}
