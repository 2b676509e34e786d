/*
 * Base for presence/absence data kept as three parallel bit arrays (present, missing and absent)
 * at 64 positions per long. Both the marker and the sample forms share it.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.function.LongUnaryOperator;

public abstract class PackedPresence {
/**
 * Indexed by position within a long, 0 to 63, as the lookups below use it.
 */
protected static long[] BIT_MASKS = BitMasks.BIT_MASKS;
    protected final long[] packedPresence;
    protected final long[] packedMissing;
    protected final long[] packedAbsence;
    private final int count;
    private final int countPacked;

    public PackedPresence(long[] packedPresence,
                          long[] packedMissing,
                          long[] packedAbsence,
                          int count) {
        this.packedPresence = packedPresence;
        this.packedMissing = packedMissing;
        this.packedAbsence = packedAbsence;
        this.count = count;
        // This counts longs, not values, and is taken from the presence array alone.
        this.countPacked = packedPresence.length;
    }
    public int getCount() {
        return count;
    }

    public int getCountPacked() {
        return countPacked;
    }

    /**
     * Each calc method passes one bit array, with the filter and operator, to Util.applyCalc.
     */
    public int calcPackedMissing(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedMissing);
    }

    public int calcPackedPresence(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedPresence);
    }

    public int calcPackedAbsence(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedAbsence);
    }

    public PresenceEnum getCallValueEnum(int idx) {
        // For example, index 70 reads word 1 with the mask for position 6.
        int packedIdx = (int) Math.floor(idx / 64.0);
        int packedModulo = idx % 64;
        long mask = BIT_MASKS[packedModulo];
        // Presence is tested before absence. A position set in neither decodes as MISSING, whether
        // or not its missing bit is set.
        if ((packedPresence[packedIdx] & mask) != 0) {
            return PresenceEnum.PRESENT;
        }
        if ((packedAbsence[packedIdx] & mask) != 0) {
            return PresenceEnum.ABSENT;
        }
        return PresenceEnum.MISSING;
    }

    public boolean isMissing(Integer idx) {
        int packedIdx = (int) Math.floor(idx / 64.0);
        int packedModulo = idx % 64;
        long mask = BIT_MASKS[packedModulo];
        // Reads only packedMissing and does not look at the presence or absence bits.
        return (packedMissing[packedIdx] & mask) != 0;
    }

}
