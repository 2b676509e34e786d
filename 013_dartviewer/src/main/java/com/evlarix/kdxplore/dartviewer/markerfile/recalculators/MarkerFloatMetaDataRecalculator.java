/*
 * A Float metadata recalculator limited to marker-row SNP data, with no added members.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class MarkerFloatMetaDataRecalculator<NAD extends MarkerSnpNucleotideArrayData> extends
		FloatMetaDataRecalculator<NAD> {

}
