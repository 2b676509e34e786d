/*
 * Combines the count query contract with the addable one, so one type answers marker and sample
 * count queries and also accepts added markers.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.AddableGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CountNucleotideArrayData;

public interface AddableCountGenotypicData<
    MarkerNAD extends CountNucleotideArrayData, SampleNAD extends CountNucleotideArrayData
> extends
        CountGenotypicData<MarkerNAD,SampleNAD>,
        AddableGenotypicData<MarkerNAD, SampleNAD> {

}
