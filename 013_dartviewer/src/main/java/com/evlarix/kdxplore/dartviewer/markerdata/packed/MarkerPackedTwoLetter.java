/*
 * Builds and stores one two-letter marker. create cleans the genotype list, derives up to two
 * alleles, and packs the het, missing, first-homozygote and second-homozygote positions into bit
 * arrays. The call string for each class is kept next to its bits, so getCallValue can turn a
 * sample position back into text. The calc methods pass one bit array, with an index filter and
 * operator, to Util.applyCalc.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;
import com.evlarix.util.Pair;

import java.util.List;
import java.util.function.LongUnaryOperator;

public class MarkerPackedTwoLetter extends PackedTwoLetter implements PackedMarker {
    private static final int BITS_IN_LONG = 64;
    private final long[] packedHom1;
    private final long[] packedHom2;
    private final Character allele1;
    private final Character allele2;
    private final String hom1;
    private final String hom2;
    private final String het;

    private MarkerPackedTwoLetter(long[] packedHet,
                                  long[] packedMissing,
                                  int count,
                                  long[] packedHom1,
                                  long[] packedHom2,
                                  Character allele1,
                                  Character allele2,
                                  String hom1,
                                  String hom2,
                                  String het) {
        super(packedHet, packedMissing, count);
        this.packedHom1 = packedHom1;
        this.packedHom2 = packedHom2;
        this.allele1 = allele1;
        this.allele2 = allele2;
        this.hom1 = hom1;
        this.hom2 = hom2;
        this.het = het;
    }

    public static MarkerPackedTwoLetter create(List<String> genotypes) throws InvalidMarkerException {
        // Everything below works on the cleaned list, so count and every bit array follow its
        // size, not the size of the caller's list.
        genotypes = cleanGenotypes(genotypes);
        Pair<Character, Character> alleles = getNucleotides(genotypes);

        Character allele1 = alleles.getFirst();
        Character allele2 = alleles.getSecond();

        final long[] packedHet = createPackedHet(genotypes);
        final long[] packedMissing = createPackedMissing(genotypes);
        final int count = genotypes.size();

        String hom1;
        long[] packedHom1;

        // A null allele gives a null call string and an array from BitMasks.empty sized for count
        // positions.
        if (allele1 != null) {
            // For example, allele1 'A' gives "AA". hom1 and hom2 are each assigned once in every
            // branch, which keeps them effectively final so the lambdas may capture them.
            hom1 = "" + allele1 + allele1;
            packedHom1 = BitMasks.packData(genotypes, e -> e.equals(hom1));
        } else {
            hom1 = null;
            packedHom1 = BitMasks.empty(count);
        }

        String het;
        String hom2;
        long[] packedHom2;

        if (allele2 != null) {
            // With allele1 'A' and allele2 'G' this gives het "GA" and hom2 "GG".
            het = "" + allele2 + allele1;
            hom2 = "" + allele2 + allele2;
            packedHom2 = BitMasks.packData(genotypes, e -> e.equals(hom2));
        } else {
            het = null;
            hom2 = null;
            packedHom2 = BitMasks.empty(count);
        }

        return new MarkerPackedTwoLetter(packedHet,
                packedMissing,
                count,
                packedHom1,
                packedHom2,
                allele1,
                allele2,
                hom1,
                hom2,
                het);
    }

    public long[] getPackedHom1() {
        return packedHom1;
    }

    public Character getAllele1() {
        return allele1;
    }

    public Character getAllele2() {
        return allele2;
    }

    public int calcPackedHom1(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedHom1);
    }

    public String getCallValue(int idx) {
        // There are 64 positions per long, so index 130 reads word 2 with the mask for position 2.
        int packedIdx = (int) Math.floor((double) idx / (double) BITS_IN_LONG);
        int packedModulo = idx % BITS_IN_LONG;
        long mask = BIT_MASKS[packedModulo];
        // Tests the hom1, het and missing bits in that order. A position set in none of them
        // returns hom2, which is null when there is no second allele.
        if ((packedHom1[packedIdx] & mask) != 0) {
            return hom1;
        }
        if ((getPackedHet()[packedIdx] & mask) != 0) {
            return het;
        }
        if ((getPackedMissing()[packedIdx] & mask) != 0) {
            return "NN";
        }
        return hom2;
    }

    public int calcPackedHom2(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
        return Util.applyCalc(indexsToOutput, longUnaryOperator, packedHom2);
    }

    public String getHom1() {
        return hom1;
    }

    public String getHom2() {
        return hom2;
    }

    /**
     * Uses the same word and bit arithmetic as getCallValue but reads only the missing bits.
     */
    public boolean isMissing(int idx) {
        int packedIdx = (int) Math.floor((double) idx / (double) BITS_IN_LONG);
        int packedModulo = idx % BITS_IN_LONG;
        long mask = BIT_MASKS[packedModulo];
        return (getPackedMissing()[packedIdx] & mask) != 0;
    }
}
