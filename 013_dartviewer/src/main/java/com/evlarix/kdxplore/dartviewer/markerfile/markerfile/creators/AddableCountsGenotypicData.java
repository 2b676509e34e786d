/*
 * Combines the paired counts query contract with the addable one, with the marker and sample array
 * data bound to the dart MarkerCounts and SampleCounts types, so one type answers counts queries
 * and accepts added markers.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.AddableGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.MarkerCountsNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.SampleCountsNucleotideArrayData;

public interface AddableCountsGenotypicData<
        MarkerNAD extends MarkerCountsNucleotideArrayData, SampleNAD extends SampleCountsNucleotideArrayData
> extends
        CountsGenotypicData<MarkerNAD,SampleNAD>,
        AddableGenotypicData<MarkerNAD, SampleNAD> {

}
