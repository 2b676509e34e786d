/*
 * Summarises one marker's dominant (presence/absence) calls over the samples chosen by an
 * IndexFilter. The constructor takes present, absent and missing counts from the shared
 * PresenceGenotypicData and fixes the derived totals. The minor allele and its frequency are
 * worked out lazily from those counts and then cached. The overloads that take an operator query
 * the genotypic data again on every call.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.PresenceGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerPresenceNucleotideArrayData;

import java.util.function.LongUnaryOperator;

public class PackedMarkerDominantNucleotideArrayData extends 
PackedMarkerNucleotideArrayData<PackedMarkerDominantNucleotideArrayData, PackedSampleDominantNucleotideArrayData> 
implements MarkerPresenceNucleotideArrayData {

    private final PresenceGenotypicData<PackedMarkerDominantNucleotideArrayData, PackedSampleDominantNucleotideArrayData> 
    genotypicData;
    private final int dataCount;
    private final int absentCount;
    private final int presentCount;
    private final int sampleCount;
    private final int noDataCount;
    private final int unexpectedCount;
    private final String presence;
    private final String absence;
    private MAF maf = null;

    @SuppressWarnings("unchecked")
    public PackedMarkerDominantNucleotideArrayData(
            PresenceGenotypicData<PackedMarkerDominantNucleotideArrayData, PackedSampleDominantNucleotideArrayData> genotypicData, 
            int markerIdx, IndexFilter sampleIndexsToOutput, String presence, String absence) {

        // The superclass constructor computes missingCount before any field of this class is set.
        super(genotypicData, markerIdx, sampleIndexsToOutput);

        // This must come before the count calls below, because the operator overloads read this
        // field.
        this.genotypicData = genotypicData;
        absentCount = getAbsentCount(DEFAULT_LONG_OPERAND);
        presentCount = getPresentCount(DEFAULT_LONG_OPERAND);
        dataCount = absentCount + presentCount;
        // Sample count is every selected sample, with or without a call. For example, 4 absent, 6
        // present and 2 missing give dataCount 10 and sampleCount 12.
        sampleCount = dataCount + missingCount;
        // Dominant data here has no no-data or unexpected category, so both counts stay zero.
        noDataCount = 0;
        unexpectedCount = 0;
        this.presence = presence;
        this.absence = absence;
    }

    @Override
    public int getPresentCount(LongUnaryOperator op) {
        return genotypicData.calcMarkerPackedPresence(markerIdx, sampleIndexsToOutput, op);
    }

    @Override
    public int getAbsentCount(LongUnaryOperator op) {
        return genotypicData.calcMarkerPackedAbsence(markerIdx, sampleIndexsToOutput, op);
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
    public int getNoDataCount() {
        return noDataCount;
    }

    @Override
    public int getUnexpectedCount() {
        return unexpectedCount;
    }

    @Override
    public int getDataCount() {
        return dataCount;
    }

    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    @Override
    public float getMaf() {
        return calcMaf().maf;
    }

    @Override
    public String getMinorAllele() {
        return calcMaf().minorAllele;
    }

    /**
     * The rarer state is the minor allele. For example, present 3 and absent 7 give freq 3/10 =
     * 0.3 with the presence string. Equal counts, including both zero, give freq 0 and an empty
     * allele, so the division never runs with dataCount 0. The counts are final, so the cached
     * result stays valid.
     */
    private MAF calcMaf() {
        if (maf == null) {
            String minorAllele = "";
            float freq = 0;
            if (presentCount < absentCount) {
                freq = (float) presentCount / dataCount;
                minorAllele = presence;
            } else if(presentCount != absentCount) {
                freq = (float) absentCount / dataCount;
                minorAllele = absence;
            }
            maf = new MAF(minorAllele, freq);
        }
        return maf;
    }
}
