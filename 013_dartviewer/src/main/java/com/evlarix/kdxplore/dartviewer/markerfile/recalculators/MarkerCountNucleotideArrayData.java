/*
 * Count data for a marker row; it adds nothing to CountNucleotideArrayData.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public interface MarkerCountNucleotideArrayData extends CountNucleotideArrayData {
	
}
