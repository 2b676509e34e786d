/*
 * Holds one sample's ref and SNP read counts across the markers the filter passes, mirroring the
 * per-marker class with the axes swapped. The constructor fetches the full and non-zero count
 * pairs once and stores their averages, while the sample-side call value lookups are repeated on
 * every request. The missing count is the length difference between the full and non-zero ref
 * arrays, and the no-data and unexpected counts are always zero.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.SampleCountsNucleotideArrayData;

import java.util.List;
import java.util.OptionalDouble;
import java.util.stream.LongStream;

public class PackedSampleCountsNucleotideArrayData
        implements SampleCountsNucleotideArrayData {

    private final CountsGenotypicData<PackedMarkerCountsNucleotideArrayData, PackedSampleCountsNucleotideArrayData> genotypicData;

    private final int sampleIdx;

    private IndexFilter markerIndexsToOutput;

    private final long[] refCounts;

    private final long[] nzRefCounts;

    private final long[] snpCounts;

    private final long[] nzSnpCounts;

    private final float nonZeroSnpCountAverage;

    private final float nonZeroRefCountAverage;

    public PackedSampleCountsNucleotideArrayData(
            CountsGenotypicData<PackedMarkerCountsNucleotideArrayData, PackedSampleCountsNucleotideArrayData> genotypicData,
            int sampleIdx, IndexFilter markerIndexsToOutput) {

        this.genotypicData = genotypicData;
        this.sampleIdx = sampleIdx;

        this.markerIndexsToOutput = markerIndexsToOutput;

        // Both lookups use the same sample index and filter, so the full and non-zero arrays cover
        // the same filtered markers; getMissingCount depends on that.
        RefSnp<long[]> counts = genotypicData.getSampleCounts(sampleIdx, markerIndexsToOutput);
        RefSnp<long[]> nzCounts = genotypicData.getNonZeroSampleCounts(sampleIdx, markerIndexsToOutput);

        refCounts = counts.getRef();
        nzRefCounts = nzCounts.getRef();

        snpCounts = counts.getSnp();
        nzSnpCounts = nzCounts.getSnp();

        // Averages the ref counts of the non-missing markers. An empty set gives NaN, not 0.
        OptionalDouble refCountAverage = LongStream.of(nzRefCounts).mapToDouble(l -> l).average();
        nonZeroRefCountAverage = (float) (refCountAverage.isPresent() ? refCountAverage.getAsDouble() : Double.NaN);

        // If no marker is non-missing for this sample, the SNP average is NaN.
        OptionalDouble snpCountAverage = LongStream.of(nzSnpCounts).mapToDouble(l -> l).average();
        nonZeroSnpCountAverage = (float) (snpCountAverage.isPresent() ? snpCountAverage.getAsDouble() : Double.NaN);
    }

    @Override
    public List<String> getFilteredCallValues() {

        return genotypicData.getFilteredSampleCallValues(sampleIdx, markerIndexsToOutput);
    }

    /**
     * Number of filtered markers, from the full ref array.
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
     * Markers whose ref and SNP counts are both zero are counted as missing.
     */
    @Override
    public int getMissingCount() {

        // For example, 50 filtered markers with 46 non-zero ref entries give 4 missing.
        return refCounts.length - nzRefCounts.length;
    }

    @Override
    public List<String> getNonMissingGenotypes() {

        return genotypicData.getNonMissingFilteredSampleCallValues(sampleIdx, markerIndexsToOutput);
    }

    /**
     * Returns the stored array, not a copy, so writes by a caller show up in later calls.
     */
    @Override
    public long[] getRefCounts() {

        return refCounts;
    }

    @Override
    public long[] getSnpCounts() {

        return snpCounts;
    }

    /**
     * May be NaN; compare with Float.isNaN, since NaN never equals itself.
     */
    @Override
    public float getNonZeroSnpCountAverage() {

        return nonZeroSnpCountAverage;
    }

    @Override
    public float getNonZeroRefCountAverage() {

        return nonZeroRefCountAverage;
    }

}
