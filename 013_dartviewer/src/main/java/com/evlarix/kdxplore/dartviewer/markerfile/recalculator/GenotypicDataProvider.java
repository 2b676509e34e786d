/*
 * Source of string genotypes laid out as markers by samples: it gives both dimension sizes, builds
 * a filtered view of one marker or sample, and names the missing value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculator;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

public interface GenotypicDataProvider<MarkerNAD extends NucleotideArrayData<String>, SampleNAD extends NucleotideArrayData<String>> {

    int getMarkerCount();

    int getSampleCount();

    MarkerNAD getFilteredMarker(int markerIdx, IndexFilter indexsToOutput);

    SampleNAD getFilteredSample(int sampleIdx, IndexFilter indexsToOutput);

    String getMissing();

}
