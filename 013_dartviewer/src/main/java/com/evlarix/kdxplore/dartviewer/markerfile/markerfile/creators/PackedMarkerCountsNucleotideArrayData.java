/*
 * Holds one marker's per-sample ref and SNP read counts, limited to the samples the filter passes,
 * for the count-based marker statistics. The constructor fetches the full and the non-zero count
 * pairs from the shared genotypic data once and derives both non-zero averages from them, so later
 * getters only return stored values. Call values are not stored: each request goes back to the
 * genotypic data with the same marker index and filter. The missing count is the length difference
 * between the full and non-zero arrays, and the no-data and unexpected counts are always zero.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.MarkerCountsNucleotideArrayData;

import java.util.List;
import java.util.OptionalDouble;
import java.util.stream.LongStream;

public class PackedMarkerCountsNucleotideArrayData
        implements MarkerCountsNucleotideArrayData {

    private final CountsGenotypicData<PackedMarkerCountsNucleotideArrayData, PackedSampleCountsNucleotideArrayData> genotypicData;

    private final int markerIdx;

    private IndexFilter sampleIndexsToOutput;

    private final long[] refCounts;

    private final long[] nzRefCounts;

    private final long[] snpCounts;

    private final long[] nzSnpCounts;

    private final float nonZeroSnpCountAverage;

    private final float nonZeroRefCountAverage;

    public PackedMarkerCountsNucleotideArrayData(
            CountsGenotypicData<PackedMarkerCountsNucleotideArrayData, PackedSampleCountsNucleotideArrayData> genotypicData,
            int markerIdx, IndexFilter sampleIndexsToOutput) {

        this.genotypicData = genotypicData;
        this.markerIdx = markerIdx;

        this.sampleIndexsToOutput = sampleIndexsToOutput;

        // Both lookups use the same marker index and filter, so the full and non-zero arrays
        // describe the same filtered samples, which getMissingCount relies on.
        RefSnp<long[]> counts = genotypicData.getMarkerCounts(markerIdx, sampleIndexsToOutput);
        RefSnp<long[]> nzCounts = genotypicData.getNonZeroMarkerCounts(markerIdx, sampleIndexsToOutput);

        refCounts = counts.getRef();
        nzRefCounts = nzCounts.getRef();

        snpCounts = counts.getSnp();
        nzSnpCounts = nzCounts.getSnp();

        // Averages the ref counts of the non-missing samples. With nz counts {4, 6, 11} the average
        // is 7.0. An empty array yields an empty OptionalDouble, which is stored as NaN rather than zero.
        OptionalDouble refCountAverage = LongStream.of(nzRefCounts).mapToDouble(l -> l).average();
        nonZeroRefCountAverage = (float) (refCountAverage.isPresent() ? refCountAverage.getAsDouble() : Double.NaN);

        // Same rule for SNP counts: if no sample is non-missing, the average is NaN.
        OptionalDouble snpCountAverage = LongStream.of(nzSnpCounts).mapToDouble(l -> l).average();
        nonZeroSnpCountAverage = (float) (snpCountAverage.isPresent() ? snpCountAverage.getAsDouble() : Double.NaN);
    }

    /**
     * Fetched again on every call rather than cached, so repeated calls repeat the lookup.
     */
    @Override
    public List<String> getFilteredCallValues() {

        return genotypicData.getFilteredMarkerCallValues(markerIdx, sampleIndexsToOutput);
    }

    /**
     * Equals the number of filtered samples, taken from the full ref array.
     */
    @Override
    public int getDataCount() {

        return refCounts.length;
    }

    @Override
    public int getNoDataCount() {

        return 0;
    }

    @Override
    public int getUnexpectedCount() {

        return 0;
    }

    /**
     * Samples whose ref and SNP counts are both zero are counted as missing. For example, 10
     * filtered samples with 7 non-missing give 3 missing.
     */
    @Override
    public int getMissingCount() {

        return refCounts.length - nzRefCounts.length;
    }

    @Override
    public List<String> getNonMissingGenotypes() {

        return genotypicData.getNonMissingFilteredMarkerCallValues(markerIdx, sampleIndexsToOutput);
    }

    /**
     * Returns the stored array itself, so a caller that writes to it changes what later calls see.
     */
    @Override
    public long[] getRefCounts() {

        return refCounts;
    }

    @Override
    public long[] getSnpCounts() {

        return snpCounts;
    }

    @Override
    public float getNonZeroSnpCountAverage() {

        return nonZeroSnpCountAverage;
    }

    @Override
    public float getNonZeroRefCountAverage() {

        return nonZeroRefCountAverage;
    }

}
