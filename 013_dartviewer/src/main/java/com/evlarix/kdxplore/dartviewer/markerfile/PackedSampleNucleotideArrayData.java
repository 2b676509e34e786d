/*
 * Base for per-sample call summaries backed by a shared GenotypicData. It mirrors the per-marker
 * base, with the roles of sample and marker swapped: it fixes a sample index and a marker
 * IndexFilter and counts missing calls once, at construction. The filtered call values are cached
 * on first use, but the non-missing list is fetched on every call.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.GenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.util.List;
import java.util.function.LongUnaryOperator;

public abstract class PackedSampleNucleotideArrayData<
MarkerNAD extends NucleotideArrayData<String>, 
SampleNAD extends NucleotideArrayData<String>> {

    protected final GenotypicData<MarkerNAD, SampleNAD> genotypicData;
    protected final int sampleIdx;
    protected final IndexFilter markerIndexsToOutput;
    private List<String> filteredCallValues;
    protected final int missingCount;

    public PackedSampleNucleotideArrayData(
            GenotypicData<MarkerNAD, SampleNAD> genotypicData, 
            int sampleIdx, IndexFilter markerIndexsToOutput) {

        this.genotypicData = genotypicData;
        this.sampleIdx = sampleIdx;
        this.markerIndexsToOutput = markerIndexsToOutput;
        // Runs before any subclass field is set. It uses only the three fields assigned above.
        this.missingCount = calcPackedMissing(NucleotideArrayData.DEFAULT_LONG_OPERAND);
    }
    
    public abstract int getDataCount();
    public abstract int getMarkerCount();

    /**
     * Fetched once and then reused. Later changes in genotypicData are not reflected in the cached
     * list.
     */
    public List<String> getFilteredCallValues() {
        if (filteredCallValues == null) {
            filteredCallValues = genotypicData.getFilteredSampleCallValues(sampleIdx, markerIndexsToOutput);
        }
        return filteredCallValues;
    }

    public int calcPackedMissing(LongUnaryOperator op) {
        return genotypicData.calcSamplePackedMissing(sampleIdx, markerIndexsToOutput, op);
    }

    public int getMissingCount() {
        return missingCount;
    }

    /**
     * Not cached, unlike getFilteredCallValues. Each call asks genotypicData for a new result.
     */
    public List<String> getNonMissingGenotypes() {
        return genotypicData.getNonMissingFilteredSampleCallValues(sampleIdx, markerIndexsToOutput);
        
    }
}
