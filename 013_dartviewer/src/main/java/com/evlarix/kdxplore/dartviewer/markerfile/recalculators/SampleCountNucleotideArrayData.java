/*
 * Count data for a sample row; it adds nothing to CountNucleotideArrayData.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public interface SampleCountNucleotideArrayData extends CountNucleotideArrayData {

}
