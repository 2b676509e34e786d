package com.evlarix.kdxplore.dartviewer.markerdata.packed;

/**
 * A packed marker, representing the sample values as a collection of bits, one bit per value.
 * Optionally can take an ordered list of sample indices to output.
 */
public class MarkerPackedPresence extends PackedPresence implements PackedMarker {
    public MarkerPackedPresence(long[] packedPresence,
                                long[] packedMissing,
                                long[] packedAbsence,
                                int count) {
        super(packedPresence, packedMissing, packedAbsence, count);
    }

}
