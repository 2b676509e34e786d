/*
 * Combines the read-side GenotypicData contract with the AddMarker loading contract, under the
 * same MarkerNAD and SampleNAD types.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

public interface AddableGenotypicData<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>>
		extends GenotypicData<MarkerNAD, SampleNAD>,AddMarker  {

}
