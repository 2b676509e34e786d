/*
 * Sample parser that packs presence, missing and absence bits using predicates supplied by the
 * caller.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import java.util.Arrays;
import java.util.function.Predicate;

public class SamplePackedPresenceParser extends PackedSampleParser<SamplePackedPresence> {

	public SamplePackedPresenceParser(
			Predicate<String> presentPredicate,Predicate<String> missingPredicate,Predicate<String> absentPredicate) {
		super(Arrays.asList(presentPredicate, missingPredicate, absentPredicate));
	}
	
	@Override
	protected SamplePackedPresence create() {
		// Indexes 0, 1 and 2 follow the predicate order given to super and match the
		// SamplePackedPresence constructor order.
		long[] packedPresence = toLongArr(getValues().get(0));
		long[] packedMissing = toLongArr(getValues().get(1));
		long[] packedAbsence = toLongArr(getValues().get(2));
		return new SamplePackedPresence(packedPresence, packedMissing, packedAbsence, getCount());
	}

}
