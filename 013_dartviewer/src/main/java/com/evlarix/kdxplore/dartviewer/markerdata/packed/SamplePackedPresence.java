/*
 * Presence record whose three bit arrays and count go straight to PackedPresence.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

public class SamplePackedPresence extends PackedPresence implements PackedSample {

	public SamplePackedPresence(long[] packedPresence, long[] packedMissing, long[] packedAbsence, int count) {
		super(packedPresence, packedMissing, packedAbsence, count);
	}

}
