/*
 * A Long metadata recalculator limited to sample-row SNP data, with no added members.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class SampleLongMetaDataRecalculator<NAD extends SampleSnpNucleotideArrayData>
		extends LongMetaDataRecalculator<NAD> {

}
