/*
 * Generic store for packed genotype data, fed one marker row at a time. addMarker packs each row
 * as a marker through the subclass's createPM. It also hands value i of the row to the i-th
 * per-sample parser, so the data is held both by marker and by sample. Calls must come in order:
 * all addMarker calls first, then parsingMarkerCompleted, which turns the parsers into the samples
 * list; sample-wise lookups work only after that. Read methods decode values through the
 * subclass's map.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public abstract class PackedGenotypicData<PM extends PackedMarker,
        PS extends PackedSample,
        PSParser extends PackedSampleParser<PS>> {

    protected final List<PM> markers = new ArrayList<>();
    protected List<PS> samples = null;
    /**
     * Every distinct value from rows that createPM accepted.
     */
    private final Set<String> genotypes = new HashSet<>();


    private List<PSParser> packedCodomSampleParsers = null;
    int nMarkers = 0;
    int nSamples;
    /**
     * Number of markers between explicit garbage collection requests while loading.
     */
    int gcInterval;


    public void addMarker(List<String> values) throws InvalidMarkerException {
        // The marker is built first, so a row that createPM rejects leaves markers, genotypes and
        // the parsers untouched.
        PM marker = createPM(values);
        markers.add(marker);
        genotypes.addAll(values);


        // The first row fixes nSamples and creates one parser per position, each seeded with that
        // row's value.
        if (packedCodomSampleParsers == null) {
            nSamples = values.size();
            packedCodomSampleParsers = IntStream.range(0, nSamples).mapToObj(i -> {
                PSParser packedCodomSampleParser = createPSParser();
                packedCodomSampleParser.add(values.get(i));
                return packedCodomSampleParser;
            }).collect(Collectors.toList());

            // Aims at about ten million values per interval. For example, 2,000 samples gives
            // 5,000 markers between gc() calls, and more than ten million samples gives 1.
            gcInterval = (int) Math.ceil(Math.max(1, 10_000_000 / (double) nSamples));
        } else {
            // Later rows feed value i to parser i, and the list is rebuilt with one entry per
            // value in the row.
            packedCodomSampleParsers = IntStream.range(0, values.size())
                    .mapToObj(i -> {
                        PSParser packedCodomSampleParser = packedCodomSampleParsers.get(i);
                        packedCodomSampleParser.add(values.get(i));
                        return packedCodomSampleParser;
                    })
                    .collect(Collectors.toList());
        }

        nMarkers++;
        if (nMarkers % gcInterval == 0) {
            Runtime.getRuntime().gc();
        }
    }

    protected abstract PM createPM(List<String> values) throws InvalidMarkerException;

    protected abstract PSParser createPSParser();

    public void parsingMarkerCompleted() {
        this.samples = packedCodomSampleParsers.stream()
                .map(PackedSampleParser::toPackedSample)
                .collect(Collectors.toList());
        // The parsers are dropped once converted, so a second call here throws
        // NullPointerException on the null list.
        this.packedCodomSampleParsers = null;
    }

    public int getMarkerCount() {
        return markers.size();
    }

    public int getSampleCount() {
        // Taken from the first marker, so with no markers List.get throws.
        return markers.get(0).getCount();
    }

    public String getCallValue(int markerIdx, int sampleIdx) {
        PM packedCodomMarker = markers.get(markerIdx);
        return map(packedCodomMarker, sampleIdx);
    }

    protected abstract String map(PM packedCodomMarker, int sampleIdx);

    public Set<String> genotypes() {
        return genotypes;
    }

    /**
     * The output order follows the filter's index collection, with one entry per listed marker.
     */
    public List<String> getFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput) {
        return markerIndexsToOutput.getFilteredIndexies()
                .stream().map(markerIdx -> markers.get(markerIdx))
                .map(marker -> map(marker, sampleIdx))
                .collect(Collectors.toList());
    }

    public List<String> getFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput) {
        PM packedCodomMarker = markers.get(markerIdx);
        Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();
        return
                filteredIndexies.stream()
                        .map(sampleIdx -> map(packedCodomMarker, sampleIdx))
                        .collect(Collectors.toList());
    }

    public List<String> getNonMissingFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput) {
        PM packedCodomMarker = markers.get(markerIdx);
        Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();
        // Drops positions that the marker reports as missing through isMissing before decoding the
        // rest.
        return filteredIndexies.stream()
                .filter(sampleIdx -> !packedCodomMarker.isMissing(sampleIdx))
                .map(sampleIdx -> map(packedCodomMarker, sampleIdx))
                .collect(Collectors.toList());
    }

    public List<String> getNonMissingFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput) {

        return markerIndexsToOutput.getFilteredIndexies()
                .stream().map(markerIdx -> markers.get(markerIdx))
                .filter(marker -> !marker.isMissing(sampleIdx))
                .map(marker -> map(marker, sampleIdx))
                .collect(Collectors.toList());
    }

    public abstract boolean isValuesValid(Collection<String> genotypes);
}
