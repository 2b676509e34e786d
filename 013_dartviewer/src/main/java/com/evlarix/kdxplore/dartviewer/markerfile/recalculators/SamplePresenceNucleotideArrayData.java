/*
 * Presence data for a sample row, with an added count of markers.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public interface SamplePresenceNucleotideArrayData extends PresenceNucleotideArrayData {

	int getMarkerCount();
}
