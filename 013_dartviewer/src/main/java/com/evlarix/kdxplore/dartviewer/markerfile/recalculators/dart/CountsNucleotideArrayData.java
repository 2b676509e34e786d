package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

/**
 * Row data whose calls each hold a ref count and a snp count.
 */
public interface CountsNucleotideArrayData extends NucleotideArrayData<String> {

    /**
     * One entry per call. Index i here and in getSnpCounts belong to the same call.
     */
    long[] getRefCounts();

    long[] getSnpCounts();

    /**
     * @return the average of the non-zero snp counts, NaN when there are none
     */
    float getNonZeroSnpCountAverage();

    /**
     * @return the average of the non-zero ref counts, NaN when there are none
     */
    float getNonZeroRefCountAverage();
}
