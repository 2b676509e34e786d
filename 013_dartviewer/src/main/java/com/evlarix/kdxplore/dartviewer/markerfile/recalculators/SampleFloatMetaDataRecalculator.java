/*
 * A Float metadata recalculator limited to sample-row SNP data, with no added members.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class SampleFloatMetaDataRecalculator<NAD extends SampleSnpNucleotideArrayData>
		extends FloatMetaDataRecalculator<NAD> {

}
