/*
 * Immutable holder pairing a minor allele string with a float maf value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

class MAF {
    public final float maf;
    public final String minorAllele;
    public MAF(String minorAllele, float maf) {
        this.minorAllele = minorAllele;
        this.maf = maf;
    }

}
