/*
 * Shared base for codominant packed data. It holds the het and missing bit arrays and the number
 * of values they cover.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.function.LongUnaryOperator;

public abstract class PackedCodom {
    private final long[] packedHet;
    private final long[] packedMissing;
    private final int count;
    private final int countPacked;

    public PackedCodom(long[] packedHet, long[] packedMissing, int count) {
        this.packedHet = packedHet;
        this.packedMissing = packedMissing;
        this.count = count;
        // This is a count of longs, not values: read at 64 positions per long, 130 values span 3
        // longs.
        this.countPacked = packedHet.length;
    }

    /**
     * Passes the filter, operator and het bits to Util.applyCalc and returns its result unchanged.
     */
    public int calcPackedHet(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedHet);
    }

    public int calcPackedMissing(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedMissing);
    }

    public long[] getPackedHet() {
        return packedHet;
    }

    public long[] getPackedMissing() {
        return packedMissing;
    }

    public int getCount() {
        return count;
    }

    public int getCountPacked() {
        return countPacked;
    }

    /**
     * The Integer parameter matches PackedMarker; the index is auto-unboxed, so a null argument
     * throws NullPointerException.
     */
    public boolean isMissing(Integer idx) {
        int packedIdx = (int) Math.floor(idx / 64.0);
        int packedModulo = idx % 64;
        long mask = BitMasks.BIT_MASKS[packedModulo];
        return (packedMissing[packedIdx] & mask) != 0;
    }

}
