/*
 * Holds dominant (presence/absence) marker data, where the caller chooses the three strings used
 * for absent, present and missing calls. Each row passed to the base class's addMarker is checked
 * and packed here by createPM into three bit arrays. The base class also feeds the same row into
 * the per-sample parsers built by createPSParser, and after parsingMarkerCompleted the packed
 * sample data can be read. The calc methods look up a marker or sample by index and hand the
 * filter and operator to its packed arrays. getCallValue turns a bit position back into one of the
 * three strings through the map array.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.AddMarker;
import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerDominantNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleDominantNucleotideArrayData;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongUnaryOperator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DominantPackedGenotypicData
        extends PackedGenotypicData<MarkerPackedPresence, SamplePackedPresence, SamplePackedPresenceParser>
        implements AddablePresenceGenotypicData<PackedMarkerDominantNucleotideArrayData, PackedSampleDominantNucleotideArrayData>, AddMarker {
    /**
     * Indexed by PresenceEnum ordinal and filled in the constructor, so map(...) can turn a
     * decoded enum straight back into the caller's string.
     */
    private final String[] map = new String[PresenceEnum.values().length];
    private final String absent;
    private final String presence;
    private final String missing;

    /**
     * If two constructor arguments are equal, this set holds fewer than three entries; createPM
     * and isValuesValid accept any value in it.
     */
    private final Set<String>             validValues         = new HashSet<>();
    private final Predicate<String>       presentPredicate;
    private final Predicate<String>       missingPredicate;
    private final Predicate<String>       absentPredicate;
    private final CallValueCounter        callValueCounter    = new CallValueCounter();

    public DominantPackedGenotypicData( String absent,  String presence, String missing) {
        validValues.add(this.absent = absent);
        validValues.add(this.presence = presence);
        validValues.add(this.missing = missing);
        // indexOf on values() gives the enum's ordinal, which is the same index map(...) later
        // reads with ordinal().
        this.map[Arrays.asList(PresenceEnum.values()).indexOf(PresenceEnum.ABSENT)] = absent;
        this.map[Arrays.asList(PresenceEnum.values()).indexOf(PresenceEnum.PRESENT)] = presence;
        this.map[Arrays.asList(PresenceEnum.values()).indexOf(PresenceEnum.MISSING)] = missing;
        // These are the same equality tests that createPM uses, passed to every per-sample parser
        // so that marker packing and sample packing sort values alike.
        this.presentPredicate = e -> e.equals(this.presence);
        this.missingPredicate = e -> e.equals(this.missing);
        this.absentPredicate = e -> e.equals(this.absent);
    }

    @Override
    public PackedMarkerDominantNucleotideArrayData createMarkerNucleotideArrayData(int markerIdx,
                                                                                   IndexFilter sampleIndexsToOutput) {
        // The marker view gets the presence and absence strings, while the sample view gets only
        // this object and the index.
        return new PackedMarkerDominantNucleotideArrayData(this, markerIdx, sampleIndexsToOutput, presence, absent);
    }

    @Override
    public PackedSampleDominantNucleotideArrayData createSampleNucleotideArrayData(int sampleIdx,
                                                                                   IndexFilter markerIndexsToOutput) {
        return new PackedSampleDominantNucleotideArrayData(this, sampleIdx, markerIndexsToOutput);
    }

    @Override
    public int calcMarkerPackedPresence(int markerIdx, IndexFilter sampleIndexsToOutput,
                                        LongUnaryOperator longUnaryOperator) {
        // Reads the packed marker built by createPM; markerIdx must be below getMarkerCount or
        // List.get throws.
        MarkerPackedPresence packedMarker = markers.get(markerIdx);
        return packedMarker.calcPackedPresence(sampleIndexsToOutput, longUnaryOperator);
    }

    @Override
    public int calcMarkerPackedAbsence(int markerIdx, IndexFilter sampleIndexsToOutput,
                                       LongUnaryOperator longUnaryOperator) {
        MarkerPackedPresence packed = markers.get(markerIdx);
        return packed.calcPackedAbsence(sampleIndexsToOutput, longUnaryOperator);
    }

    @Override
    public int calcSamplePackedPresence(int sampleIdx, IndexFilter markerIndexsToOutput,
                                        LongUnaryOperator longUnaryOperator) {
        // samples stays null until parsingMarkerCompleted has run, so every sample calculation
        // needs that call first.
        SamplePackedPresence packed = samples.get(sampleIdx);
        return packed.calcPackedPresence(markerIndexsToOutput, longUnaryOperator);
    }

    @Override
    public int calcSamplePackedAbsence(int sampleIdx, IndexFilter markerIndexsToOutput,
                                       LongUnaryOperator longUnaryOperator) {
        SamplePackedPresence packed = samples.get(sampleIdx);
        return packed.calcPackedAbsence(markerIndexsToOutput, longUnaryOperator);
    }

    @Override
    protected MarkerPackedPresence createPM(List<String> genotypes) throws InvalidMarkerException {
        // The check runs before any packing or counting. A rejected row throws with its distinct
        // bad values and leaves the counter, and the base class's lists, unchanged.
        Set<String> invalid = genotypes.stream().filter(e -> !validValues.contains(e)).distinct().collect(Collectors.toSet());
        if (!invalid.isEmpty()) {
            throw new InvalidMarkerException(invalid);
        }

        // There is one bit array per call type; when the three strings differ, each position is
        // set in exactly one. For example, the row [present, missing, absent] sets bit 0 in
        // packedPresence, bit 1 in packedMissing and bit 2 in packedAbsence.
        long[] packedPresence = BitMasks.packData(genotypes, e -> e.equals(presence));
        long[] packedMissing = BitMasks.packData(genotypes, e -> e.equals(missing));
        long[] packedAbsence = BitMasks.packData(genotypes, e -> e.equals(absent));
        int count = genotypes.size();
        callValueCounter.add(genotypes);
        return new MarkerPackedPresence(packedPresence, packedMissing, packedAbsence, count);
    }

    @Override
    protected SamplePackedPresenceParser createPSParser() {
        return new SamplePackedPresenceParser(presentPredicate, missingPredicate, absentPredicate);
    }

    @Override
    public boolean isValuesValid(Collection<String> genotypes) {
        return genotypes.stream().allMatch(e -> validValues.contains(e));
    }

    @Override
    public int calcMarkerPackedMissing(int markerIdx, IndexFilter sampleIndexsToOutput,
                                       LongUnaryOperator longUnaryOperator) {
        MarkerPackedPresence packed = markers.get(markerIdx);
        return packed.calcPackedMissing(sampleIndexsToOutput, longUnaryOperator);
    }

    @Override
    public int calcSamplePackedMissing(int sampleIdx, IndexFilter markerIndexsToOutput,
                                       LongUnaryOperator longUnaryOperator) {
        SamplePackedPresence packed = samples.get(sampleIdx);
        return packed.calcPackedMissing(markerIndexsToOutput, longUnaryOperator);
    }

    @Override
    protected String map(MarkerPackedPresence packedCodomMarker, int sampleIdx) {
        // Decodes the bits to a PresenceEnum and returns the string stored at its ordinal, so a
        // position set in neither the presence nor the absence array comes back as the missing
        // string.
        return map[packedCodomMarker.getCallValueEnum(sampleIdx).ordinal()];
    }

    @Override
    public String getMissingValue() {
        return missing;
    }

    @Override
    public Map<String, Long> getCallValueCounts() {
        // The tallies cover only rows that createPM accepted.
        return callValueCounter.getMap();
    }
}
