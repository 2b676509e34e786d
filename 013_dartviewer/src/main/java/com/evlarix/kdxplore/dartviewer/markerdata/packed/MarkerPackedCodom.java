/*
 * Keeps one codominant marker as bit arrays, with the het and missing bits in PackedCodom and the
 * ref and snp bits here. getCallValueEnum decodes one sample position by testing the ref, het and
 * missing bits in turn.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.function.LongUnaryOperator;

/**
 * A packed marker, representing the sample values as a collection of bits, one bit per value.
 * Optionally can take an ordered list of sample indices to output.
 */
public class MarkerPackedCodom extends PackedCodom implements PackedMarker{
    private final long[] packedRef;
    private final long[] packedSnp;

    public MarkerPackedCodom(long[] packedHet,
                             long[] packedMissing,
                             int count,
                             long[] packedRef,
                             long[] packedSnp) {
        super(packedHet, packedMissing, count);
        this.packedRef = packedRef;
        this.packedSnp = packedSnp;
    }

    public long[] getPackedHom1() {
        return packedRef;
    }

    public int calcPackedHom1(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedRef);
    }

    public int calcPackedHom2(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedSnp);
    }

    public boolean isMissing(int idx) {
        // Each long holds 64 positions, so index 130 reads word 2 with the mask for position 2.
        // This int overload is chosen for int arguments, while calls through PackedMarker reach
        // the Integer version in PackedCodom, which reads the same bits.
        int packedIdx = (int) Math.floor(idx / 64.0);
        int packedModulo = idx % 64;
        long mask = BitMasks.BIT_MASKS[packedModulo];
        return (getPackedMissing()[packedIdx] & mask) != 0;
    }

    public CodomEnum getCallValueEnum(int sampleIdx) {
        int packedIdx = (int) Math.floor(sampleIdx / 64.0);
        int packedModulo = sampleIdx % 64;
        long mask = BitMasks.BIT_MASKS[packedModulo];
        // The order settles overlaps: ref wins over het and missing. A position with none of the
        // three bits set is reported as SNP without packedSnp being read.
        if ((packedRef[packedIdx] & mask) != 0) {
            return CodomEnum.REF;
        }
        if ((getPackedHet()[packedIdx] & mask) != 0) {
            return CodomEnum.HET;
        }
        if ((getPackedMissing()[packedIdx] & mask) != 0) {

            return CodomEnum.MISSING;
        }
        return CodomEnum.SNP;
    }


}
