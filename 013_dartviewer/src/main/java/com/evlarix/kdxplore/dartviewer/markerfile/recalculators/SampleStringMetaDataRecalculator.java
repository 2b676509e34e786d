/*
 * A String metadata recalculator limited to sample-row SNP data, with no added members.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class SampleStringMetaDataRecalculator<NAD extends SampleSnpNucleotideArrayData> extends
		StringMetaDataRecalculator<NAD> {

}
