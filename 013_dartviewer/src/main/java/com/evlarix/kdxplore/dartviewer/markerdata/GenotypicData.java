/*
 * Read view of a marker-by-sample grid of string calls. It gives sizes, single calls, the set of
 * genotypes, and per-marker or per-sample value lists narrowed by an IndexFilter. It also gives
 * int counts computed with a caller-supplied LongUnaryOperator, and factories for MarkerNAD and
 * SampleNAD array views.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongUnaryOperator;

public interface GenotypicData<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>> {


  int getMarkerCount();

  int getSampleCount();

  String getCallValue(int markerIdx, int sampleIdx);

  Set<String> genotypes();

  List<String> getFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput);

  List<String> getFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput);

  List<String> getNonMissingFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput);

  List<String> getNonMissingFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput);

  /**
   * Marker variants filter over samples and sample variants over markers; CodomPackedGenotypicData
   * hands both straight to the stored packed object.
   */
  int calcMarkerPackedMissing(int markerIdx, IndexFilter sampleIndexsToOutput, LongUnaryOperator missingExpression);

  int calcSamplePackedMissing(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator missingExpression);

  MarkerNAD createMarkerNucleotideArrayData(int markerIdx, IndexFilter sampleIndexsToOutput);

  SampleNAD createSampleNucleotideArrayData(int sampleIdx, IndexFilter markerIndexsToOutput);

  String getMissingValue();

  Map<String, Long> getCallValueCounts();


}
