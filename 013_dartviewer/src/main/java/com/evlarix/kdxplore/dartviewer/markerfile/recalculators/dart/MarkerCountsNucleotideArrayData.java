package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

/**
 * NucleotideArrayData augmented wtih the counts of types data points
 */
public interface MarkerCountsNucleotideArrayData extends CountsNucleotideArrayData {

}
