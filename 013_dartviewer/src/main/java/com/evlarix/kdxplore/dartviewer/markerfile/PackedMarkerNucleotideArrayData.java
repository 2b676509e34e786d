/*
 * Base for per-marker call summaries backed by a shared GenotypicData. It fixes the marker index
 * and the sample IndexFilter and counts missing calls once, at construction. Call-value lists are
 * fetched from GenotypicData on request, and only the full filtered list is cached. Subclasses add
 * the call-type counts and the totals.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.GenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.util.List;
import java.util.function.LongUnaryOperator;

public abstract class PackedMarkerNucleotideArrayData<
MarkerNAD extends NucleotideArrayData<String>,
SampleNAD extends NucleotideArrayData<String>> {

    protected final GenotypicData<MarkerNAD, SampleNAD> genotypicData;
    protected final int markerIdx;
    protected final IndexFilter sampleIndexsToOutput;
    protected final int missingCount;
    private List<String> filteredCallValues;
    
    public PackedMarkerNucleotideArrayData(
            GenotypicData<MarkerNAD, SampleNAD> genotypicData, 
            int markerIdx, IndexFilter sampleIndexsToOutput) {

        this.genotypicData = genotypicData;
        this.markerIdx = markerIdx;
        this.sampleIndexsToOutput = sampleIndexsToOutput;
        // Runs before any subclass field is assigned. It reads only the three fields set just
        // above.
        missingCount = calcPackedMissing(NucleotideArrayData.DEFAULT_LONG_OPERAND);
    }
    
    public abstract int getDataCount();
    public abstract int getSampleCount();

    /**
     * The list is fetched on first use and then reused. The index and filter are final, so the
     * cache is not refreshed if the underlying data changes.
     */
    public List<String> getFilteredCallValues() {
        if (filteredCallValues == null) {
            filteredCallValues = genotypicData.getFilteredMarkerCallValues(markerIdx, sampleIndexsToOutput);
        }
        return filteredCallValues;
    }
    
    public int calcPackedMissing(LongUnaryOperator op) {
        return genotypicData.calcMarkerPackedMissing(markerIdx, sampleIndexsToOutput, op);
    }

    public int getMissingCount() {
        return missingCount;
    }
    
    /**
     * This list is not cached. Each call queries genotypicData again.
     */
    public List<String> getNonMissingGenotypes() {
        List<String> nonMissingFilteredMarkerCallValues = genotypicData.getNonMissingFilteredMarkerCallValues(markerIdx, sampleIndexsToOutput);
        return nonMissingFilteredMarkerCallValues;
        
    }
}
