/*
 * Builds a SamplePackedCodom from five predicates, producing one bit array per predicate.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import java.util.Arrays;
import java.util.function.Predicate;

public class PackedCodomSampleParser extends PackedSampleParser<SamplePackedCodom> {

    public PackedCodomSampleParser(Predicate<String> hetPredicate,
                                   Predicate<String> homPredicate,
                                   Predicate<String> missingPredicate,
                                   Predicate<String> refPredicate,
                                   Predicate<String> snpPredicate) {
        // The list order fixes the slot numbers that create() reads: 0 het, 1 hom, 2 missing, 3
        // ref, 4 snp.
        super(Arrays.asList(hetPredicate,
                homPredicate,
                missingPredicate,
                refPredicate,
                snpPredicate));
    }

    @Override
    protected SamplePackedCodom create() {
        long[] packedHet = asLongArr(0);
        long[] packedHom = asLongArr(1);
        long[] packedMissing = asLongArr(2);
        long[] packedRef = asLongArr(3);
        long[] packedSnp = asLongArr(4);
        // The constructor's argument order differs from the slot order, with missing passed before
        // hom.
        return new SamplePackedCodom(getCount(), packedHet, packedMissing, packedHom, packedRef, packedSnp);
    }

}
