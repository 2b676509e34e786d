/*
 * Holds one sample's single count per marker, limited to the markers the filter passes. The
 * constructor fetches the non-missing and the full count arrays from the shared genotypic data
 * once, while call values are fetched again on each request with the same sample index and filter.
 * The missing count is the length difference between the two arrays, and the no-data and
 * unexpected counts are always zero.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleCountNucleotideArrayData;

import java.util.List;

public class PackedSampleCountNucleotideArrayData
        implements SampleCountNucleotideArrayData {

    private final CountGenotypicData<PackedMarkerCountNucleotideArrayData, PackedSampleCountNucleotideArrayData> genotypicData;

    private final int sampleIdx;

    private IndexFilter markerIndexsToOutput;

    private final long[] nonMissingCounts;

    private final long[] counts;

    public PackedSampleCountNucleotideArrayData(
            CountGenotypicData<PackedMarkerCountNucleotideArrayData, PackedSampleCountNucleotideArrayData> genotypicData,
            int sampleIdx, IndexFilter markerIndexsToOutput) {

        this.genotypicData = genotypicData;
        this.sampleIdx = sampleIdx;

        this.markerIndexsToOutput = markerIndexsToOutput;

        nonMissingCounts = genotypicData.getNonMissingSampleCounts(sampleIdx, markerIndexsToOutput);
        counts = genotypicData.getSampleCounts(sampleIdx, markerIndexsToOutput);
    }

    @Override
    public long[] getNonMissingCounts() {

        return nonMissingCounts;
    }

    /**
     * Not cached; each call repeats the lookup in the genotypic data.
     */
    @Override
    public List<String> getFilteredCallValues() {

        return genotypicData.getFilteredSampleCallValues(sampleIdx, markerIndexsToOutput);
    }

    @Override
    public int getDataCount() {

        return counts.length;
    }

    @Override
    public int getNoDataCount() {

        return 0;
    }

    @Override
    public int getUnexpectedCount() {

        return 0;
    }

    @Override
    public int getMissingCount() {

        // For example, 20 filtered markers with 18 non-missing counts give 2 missing.
        return counts.length - nonMissingCounts.length;
    }

    @Override
    public List<String> getNonMissingGenotypes() {

        return genotypicData.getNonMissingFilteredSampleCallValues(sampleIdx, markerIndexsToOutput);
    }

}
