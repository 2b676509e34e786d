/*
 * Post comparand for removing monomorphs: evaluate takes the values getFiltered returns for idx
 * and the other dimension's included indices, drops those equal to the dimension's missing value,
 * and returns true when fewer than two distinct values remain.
 */
package com.evlarix.kdxplore.dartviewer.comparands;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParserDimension;

import java.util.Collection;
import java.util.List;

/**
 * A comparand which is used to include or exclude mono morphs
 *
 */
public class ExcludeMonomorphsComparand extends PostComparand {


    public ExcludeMonomorphsComparand() {
        super("Exclude monomorphs");
    }

    @Override
    public String toString() {
        return "Remove monomorphs";
    }

    @Override
    public <T> boolean evaluate(RecalculatorParserDimension<T> recalculatorParserDimension, int idx,
            Collection<Integer> otherDimensionIncludedIndicies) {
        T missing = recalculatorParserDimension.getMissing();
        List<T> filtered=recalculatorParserDimension.getFiltered(idx, otherDimensionIncludedIndicies);
        // A, A, missing, A gives one distinct value, so true; A, B gives false; all missing gives
        // zero, so true.
        return 2>filtered.stream().filter(e->!e.equals(missing)).distinct().count();
    }

}
