/*
 * Presence genotypic data that can also be loaded row by row, with both array-view types narrowed
 * to PresenceNucleotideArrayData.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.AddableGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerdata.PresenceGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.PresenceNucleotideArrayData;

public interface AddablePresenceGenotypicData<
		MarkerNAD extends PresenceNucleotideArrayData,
		SampleNAD extends PresenceNucleotideArrayData>
		extends PresenceGenotypicData<MarkerNAD, SampleNAD>, AddableGenotypicData<MarkerNAD,SampleNAD> {

}
