/*
 * Summarises one marker's SNP calls (heterozygous, first homozygous, second homozygous) over the
 * selected samples, using the shared SnpGenotypicData. The constructor fixes these counts and the
 * totals. The minor allele frequency is derived lazily from them and cached. The overloads that
 * take an operator query the data again on each call.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.SnpGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerSnpNucleotideArrayData;

import java.util.function.LongUnaryOperator;

public class PackedMarkerSnpNucleotideArrayData extends 
PackedMarkerNucleotideArrayData<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData> 
implements MarkerSnpNucleotideArrayData {

    private final int hetCount;
    private final int hom1Count;
    private final int hom2Count;
    private final int dataCount;
    private final int sampleCount;
    private MAF maf = null;
    private SnpGenotypicData<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData> genotypicData;

    @SuppressWarnings("unchecked")
    public PackedMarkerSnpNucleotideArrayData(
            SnpGenotypicData<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData> genotypicData, 
            int markerIdx, IndexFilter sampleIndexsToOutput) {

        super(genotypicData, markerIdx, sampleIndexsToOutput);

        // Must be assigned before the count calls below, which use this field rather than the
        // superclass one.
        this.genotypicData = genotypicData;
        hetCount = calcPackedHet(DEFAULT_LONG_OPERAND);
        hom1Count = getHom1Count(DEFAULT_LONG_OPERAND);
        hom2Count = getHom2Count(DEFAULT_LONG_OPERAND);
        // For example, 2 het, 2 hom1 and 6 hom2 with 1 missing give dataCount 10 and sampleCount
        // 11.
        dataCount = hetCount + hom1Count + hom2Count;
        sampleCount = dataCount + missingCount;
    }

    /**
     * No no-data or unexpected category is counted for SNP markers, so this and getUnexpectedCount
     * return 0.
     */
    @Override
    public int getNoDataCount() {
        return 0;
    }

    @Override
    public int getUnexpectedCount() {
        return 0;
    }
    
    @Override
    public int getHom1Count(LongUnaryOperator op) {
        return genotypicData.calcMarkerPackedHom1(markerIdx, sampleIndexsToOutput, op);
    }

    @Override
    public int getHom2Count(LongUnaryOperator op) {
        return genotypicData.calcMarkerPackedHom2(markerIdx, sampleIndexsToOutput, op);
    }

    @Override
    public int calcPackedHet(LongUnaryOperator op) {
        return genotypicData.calcMarkerPackedHet(markerIdx, sampleIndexsToOutput, op);
    }

    @Override
    public int getHetCount() {
        return hetCount;
    }

    @Override
    public int getHom1Count() {
        return hom1Count;
    }
    
    @Override
    public int getHom2Count() {
        return hom2Count;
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
     * Allele frequency counts two copies per homozygote and one per heterozygote. For example,
     * hom1 2, het 2, hom2 6 give (4 + 2) / 20 = 0.3, with the ref allele as minor. When the
     * homozygote counts are equal but some hets exist, freq is 0.5 with an empty allele. A zero
     * frequency also leaves the allele empty. Unequal homozygote counts mean dataCount is above 0,
     * so the division is defined.
     */
    private MAF calcMaf() {
        if (maf == null) {
            String minorAllele = "";
            float freq = 0;
            if (hom1Count < hom2Count) {
                freq = (hom1Count * 2.0f + hetCount) / (2.0f * dataCount);
                if (freq > 0) {
                    minorAllele = genotypicData.getRef(markerIdx);
                }
            } else if (hom1Count > hom2Count){
                freq = (hom2Count * 2.0f + hetCount) / (2.0f * dataCount);
                if (freq > 0) {
                    minorAllele = genotypicData.getSnp(markerIdx);
                }
                //TODO When SNP and Ref are the same?
            } else if (hetCount > 0) {
                freq = 0.5f;
            }
            maf = new MAF(minorAllele, freq);
        }
        return maf;
    }

    @Override
    public int getDataCount() {
        return dataCount;
    }
    
    @Override
    public int getSampleCount() {
        return sampleCount;
    }
}
