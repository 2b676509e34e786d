/*
 * Summarises one sample's dominant (presence/absence) calls across the markers chosen by an
 * IndexFilter. Present, absent and missing counts come from the shared PresenceGenotypicData at
 * construction, and the totals are fixed from them. There is no minor-allele calculation on the
 * sample side. The overloads that take an operator query the data again on every call.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.PresenceGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SamplePresenceNucleotideArrayData;

import java.util.function.LongUnaryOperator;

public class PackedSampleDominantNucleotideArrayData extends 
PackedSampleNucleotideArrayData<PackedMarkerDominantNucleotideArrayData, PackedSampleDominantNucleotideArrayData> 
implements SamplePresenceNucleotideArrayData {
    
    private PresenceGenotypicData<PackedMarkerDominantNucleotideArrayData, PackedSampleDominantNucleotideArrayData> genotypicData;

    private final int presentCount;
    private final int absentCount;
    private final int dataCount;
    private final int noDataCount;
    private final int unexpectedCount;
    private final int markerCount;

    @SuppressWarnings("unchecked")
    public PackedSampleDominantNucleotideArrayData(
            PresenceGenotypicData<PackedMarkerDominantNucleotideArrayData, PackedSampleDominantNucleotideArrayData> genotypicData, 
            int sampleIdx, IndexFilter markerIndexsToOutput) {

        super(genotypicData, sampleIdx, markerIndexsToOutput);

        // Needed before the count calls below, which read this field. The superclass has already
        // set missingCount.
        this.genotypicData = genotypicData;
        presentCount = getPresentCount(NucleotideArrayData.DEFAULT_LONG_OPERAND);
        absentCount = getAbsentCount(NucleotideArrayData.DEFAULT_LONG_OPERAND);
        dataCount = presentCount + absentCount;
        // The sample side has no no-data or unexpected category, so both counts are zero.
        noDataCount = 0;
        unexpectedCount = 0;
        // Marker count includes markers with no call for this sample. For example, 5 present, 3
        // absent and 2 missing give dataCount 8 and markerCount 10.
        markerCount = dataCount + missingCount;
    }


    @Override
    public int getPresentCount(LongUnaryOperator op) {
        return genotypicData.calcSamplePackedPresence(sampleIdx, markerIndexsToOutput, op);
    }

    @Override
    public int getAbsentCount(LongUnaryOperator op) {
        return genotypicData.calcSamplePackedAbsence(sampleIdx, markerIndexsToOutput, op);
    }

    @Override
    public int getPresentCount() {
        return presentCount;
    }

    @Override
    public int getAbsentCount() {
        return absentCount;
    }

    @Override
    public int getDataCount() {
        return dataCount;
    }

    @Override
    public int getNoDataCount() {
        return noDataCount;
    }

    @Override
    public int getUnexpectedCount() {
        return unexpectedCount;
    }

    @Override
    public int getMarkerCount() {
        return markerCount;
    }
}
