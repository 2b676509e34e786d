/*
 * A Long metadata recalculator limited to marker-row SNP data, with no added members.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class MarkerLongMetaDataRecalculator<NAD extends MarkerSnpNucleotideArrayData> extends
		LongMetaDataRecalculator<NAD> {

}
