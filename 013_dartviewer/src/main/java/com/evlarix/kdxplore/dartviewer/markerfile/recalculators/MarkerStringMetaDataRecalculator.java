/*
 * A String metadata recalculator limited to marker-row SNP data, with no added members.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public abstract class MarkerStringMetaDataRecalculator<NAD extends MarkerSnpNucleotideArrayData> extends
		StringMetaDataRecalculator<NAD> {

}
