/*
 * Declares count queries over genotypic data whose calls are strings. Queries run for one marker
 * across a filtered set of samples, or for one sample across a filtered set of markers. Each
 * returns either every count or only the non-missing ones, as a long array.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.GenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

public interface CountGenotypicData<
        MarkerNAD extends NucleotideArrayData<String>, SampleNAD extends NucleotideArrayData<String>
> extends GenotypicData<MarkerNAD, SampleNAD> {

    long[] getNonMissingMarkerCounts(int markerIdx, IndexFilter sampleIndexsToOutput);
    long[] getMarkerCounts(int markerIdx, IndexFilter sampleIndexsToOutput);

    long[] getNonMissingSampleCounts(int sampleIdx, IndexFilter markerIndexsToOutput);
    long[] getSampleCounts(int sampleIdx, IndexFilter markerIndexsToOutput);

}
