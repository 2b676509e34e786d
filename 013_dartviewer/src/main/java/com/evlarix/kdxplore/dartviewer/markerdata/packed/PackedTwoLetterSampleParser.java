/*
 * Sample parser with three predicates in the order het, hom, missing, which fixes the list indexes
 * create reads; the SamplePackedTwoLetter constructor takes these arrays in a different order.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import java.util.Arrays;

public class PackedTwoLetterSampleParser extends PackedSampleParser<SamplePackedTwoLetter> {
	
	public PackedTwoLetterSampleParser() {
		super(Arrays.asList(SamplePackedTwoLetter.HET_PREDICATE, SamplePackedTwoLetter.HOM_PREDICATE, SamplePackedTwoLetter.MISSING_PREDICATE));
	}


	@Override
	protected SamplePackedTwoLetter create() {
		long[] packedHet = asLongArr(0);
		long[] packedHom = asLongArr(1);
		long[] packedMissing = asLongArr(2);
		return new SamplePackedTwoLetter(packedHet, packedMissing, getCount(), packedHom);
	}
	
}
