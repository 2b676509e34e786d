/*
 * Declares count queries over genotypic data whose calls hold a reference count and a SNP count.
 * Queries run per marker across filtered samples or per sample across filtered markers. Each
 * returns a RefSnp of long arrays, covering either all entries or only the non-zero ones.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.GenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.MarkerCountsNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.SampleCountsNucleotideArrayData;

public interface CountsGenotypicData<
        MarkerNAD extends MarkerCountsNucleotideArrayData, SampleNAD extends SampleCountsNucleotideArrayData
> extends GenotypicData<MarkerNAD, SampleNAD> {

    RefSnp<long[]> getMarkerCounts(int markerIdx, IndexFilter sampleIndexsToOutput);
    RefSnp<long[]> getNonZeroMarkerCounts(int markerIdx, IndexFilter sampleIndexsToOutput);

    RefSnp<long[]> getSampleCounts(int sampleIdx, IndexFilter markerIndexsToOutput);
    RefSnp<long[]> getNonZeroSampleCounts(int sampleIdx, IndexFilter markerIndexsToOutput);


}
