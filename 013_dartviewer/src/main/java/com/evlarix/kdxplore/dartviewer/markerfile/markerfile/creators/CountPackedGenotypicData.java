/*
 * Stores count markers in arrival order and answers genotypic queries over them, with a zero count
 * treated as missing. Rows arrive through addMarker, which validates and parses the row, records
 * its distinct counts and call strings, and takes the sample count from the first row. Queries
 * index the marker list by marker index and each marker's array by sample index. Results come back
 * as decimal strings or long arrays.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.AddMarker;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerdata.packed.CallValueCounter;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CountPackedGenotypicData implements
        AddableCountGenotypicData<PackedMarkerCountNucleotideArrayData, PackedSampleCountNucleotideArrayData>, AddMarker {

    /**
     * Zero as text, matching CountMarker.isMissing, which treats a zero count as missing.
     */
    private static final String MISSING_VALUE = "0";
    protected final List<CountMarker> markers = new ArrayList<>();
    /**
     * Distinct counts seen across all added markers, kept as numbers and rendered as strings by
     * genotypes().
     */
    private final Set<Long> genotypes = new HashSet<>();

    int nMarkers = 0;
    /**
     * Stays -1 until the first marker is added, so getSampleCount returns -1 on an empty store.
     */
    int nSamples = -1;
    /**
     * Number of added markers between explicit garbage collection requests. It is replaced once
     * the sample count is known.
     */
    int gcInterval = 1000;
    private CallValueCounter callValueCounter = new CallValueCounter();


    @Override
    public int getMarkerCount() {
        return nMarkers;
    }

    @Override
    public int getSampleCount() {
        return nSamples;
    }

    @Override
    public String getCallValue(final int markerIdx, final int sampleIdx) {
        CountMarker packedCodomMarker = markers.get(markerIdx);
        return Long.toString(packedCodomMarker.getValue(sampleIdx));
    }

    @Override
    public Set<String> genotypes() {
        return genotypes.stream().map(e->Long.toString(e)).collect(Collectors.toSet());
    }

    @Override
    public List<String> getFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput) {
        CountMarker pm = markers.get(markerIdx);
        Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();
        return filteredIndexies.stream().map(sampleIdx -> Long.toString(pm.getValue(sampleIdx)))
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput) {
        return markerIndexsToOutput.getFilteredIndexies().stream()
                .map(markerIdx->markers.get(markerIdx))
                .map(marker -> Long.toString(marker.getValue(sampleIdx)))
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getNonMissingFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput) {

        Stream<Long> map = getMarkerCallValueStream(markerIdx, sampleIndexsToOutput);

        // Counts are never negative, so keeping those above zero drops exactly the missing zeros.
        // For example, 0, 4, 0, 2 gives "4", "2".
        return map.filter(count->count>0L).map(e -> Long.toString(e)).collect(Collectors.toList());
    }

    private Stream<Long> getMarkerCallValueStream(int markerIdx, IndexFilter sampleIndexsToOutput) {
        CountMarker pm = markers.get(markerIdx);
        Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();
        Stream<Long> map = filteredIndexies.stream()
                .map(sampleIdx->pm.getValue(sampleIdx));
        return map;
    }

    @Override
    public List<String> getNonMissingFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput) {
        return getSampleCallValueStream(sampleIdx, markerIndexsToOutput)
                .filter(count->count>0L)
                .map(e -> Long.toString(e))
                .collect(Collectors.toList());
    }

    /**
     * Looks up each filtered marker in turn and reads this sample's count from it, in filter
     * order.
     */
    private Stream<Long> getSampleCallValueStream(int sampleIdx, IndexFilter markerIndexsToOutput) {
        return markerIndexsToOutput.getFilteredIndexies().stream()
                .map(markerIdx->markers.get(markerIdx).getValue(sampleIdx));
    }

    @Override
    public int calcMarkerPackedMissing(int markerIdx, IndexFilter sampleIndexsToOutput, LongUnaryOperator longUnaryOperator) {
        CountMarker pm = markers.get(markerIdx);
        return pm.calcPackedMissing(sampleIndexsToOutput, longUnaryOperator);
    }

    @Override
    public int calcSamplePackedMissing(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator longUnaryOperator) {
        // Counts zeros for one sample across the filtered markers, mirroring the marker-side
        // count.
        return (int) getSampleCallValueStream(sampleIdx, markerIndexsToOutput).filter(e->e==0).count();
    }

    @Override
    public PackedMarkerCountNucleotideArrayData createMarkerNucleotideArrayData(int markerIdx, IndexFilter sampleIndexsToOutput) {
        return new PackedMarkerCountNucleotideArrayData(this, markerIdx, sampleIndexsToOutput);
    }

    @Override
    public PackedSampleCountNucleotideArrayData createSampleNucleotideArrayData(int sampleIdx, IndexFilter markerIndexsToOutput) {
        return new PackedSampleCountNucleotideArrayData(this, sampleIdx, markerIndexsToOutput);
    }

    @Override
    public String getMissingValue() {
        return MISSING_VALUE;
    }

    @Override
    public void addMarker(List<String> values) throws InvalidMarkerException {
        // The constructor throws InvalidMarkerException before any state changes, so a rejected
        // row leaves the store untouched.
        CountMarker marker = new CountMarker(values);
        markers.add(marker);
        genotypes.addAll(marker.getValueSet());
        callValueCounter.add(values);

        nMarkers++;

        // Only the first marker sets the sample count.
        if (nSamples < 0) {
            nSamples = marker.getCount();
            // Aims for about ten million values between collections. With 500 samples the interval
            // is 20000 markers; with 20 million samples the ratio is 0.5, raised to 1. A first row
            // with no values gives infinity, which the int cast turns into Integer.MAX_VALUE.
            gcInterval = (int)Math.ceil(Math.max(1.0,10_000_000.0/nSamples));
        }
        if (nMarkers %gcInterval == 0 ) {
            Runtime.getRuntime().gc();
        }
    }

    @Override
    public void parsingMarkerCompleted() {

    }

    @Override
    public boolean isValuesValid(Collection<String> values) {
        // Runs the same check as the CountMarker constructor, so it tells whether addMarker would
        // reject the row as invalid.
        Set<String> invalidValues = CountMarker.getInvalidValues(values);
        return invalidValues.isEmpty();
    }

    @Override
    public long[] getNonMissingMarkerCounts(int markerIdx, IndexFilter sampleIndexsToOutput) {
        // Same filter as getNonMissingFilteredMarkerCallValues but kept as numbers. For example,
        // counts 3, 0, 5 give {3, 5}.
        Stream<Long> map = getMarkerCallValueStream(markerIdx, sampleIndexsToOutput);
        return map
                .filter(e->e>0)
                .mapToLong(l->l).toArray();
    }

    @Override
    public long[] getMarkerCounts(int markerIdx, IndexFilter sampleIndexsToOutput) {
        // One entry per filtered sample, zeros included.
        Stream<Long> map = getMarkerCallValueStream(markerIdx, sampleIndexsToOutput);
        return map.mapToLong(l->l).toArray();
    }

    @Override
    public long[] getNonMissingSampleCounts(int sampleIdx, IndexFilter markerIndexsToOutput) {
        Stream<Long> map = getSampleCallValueStream(sampleIdx, markerIndexsToOutput);
        return map
                .filter(e->e>0)
                .mapToLong(l->l).toArray();
    }

    @Override
    public long[] getSampleCounts(int sampleIdx, IndexFilter markerIndexsToOutput) {
        Stream<Long> map = getSampleCallValueStream(sampleIdx, markerIndexsToOutput);
        return map.mapToLong(l->l).toArray();
    }

    @Override
    public Map<String, Long> getCallValueCounts() {
        return callValueCounter.getMap();
    }
}
