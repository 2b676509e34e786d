/*
 * Holds one marker's whole-number calls, one per sample, parsed from strings into a long array.
 * Construction checks every value first, so a built marker holds only numbers at or above zero,
 * and zero serves as its missing value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerdata.packed.PackedMarker;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.LongUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

public class CountMarker implements PackedMarker {
    private final long[] values;
    public CountMarker(List<String> values) throws InvalidMarkerException {
        Set<String> invalid = getInvalidValues(values);
        if (! invalid.isEmpty()) {
            throw new InvalidMarkerException(invalid);
        }
        this.values = values.stream().mapToLong(e->Long.parseLong(e)).toArray();
    }

    public long getValue(int sampleIdx) {
        return values[sampleIdx];
    }

    public Set<Long> getValueSet() {
        return LongStream.of(values).distinct().mapToObj(e->e).collect(Collectors.toSet());
    }

    /**
     * Collects each value that is negative or not a long. For example, "3", "-1" and "x" give
     * {"-1", "x"}. Duplicates collapse, and an empty input gives an empty set.
     */
    public static Set<String> getInvalidValues(Collection<String> values) {
        return values.stream().filter(v->{
            try {
                long l = Long.parseLong(v);
                if (l>=0) return false; else return true;
            } catch (NumberFormatException e) {
                return true;
            }
        }).collect(Collectors.toSet());
    }
    @Override
    public int getCount() {
        return values.length;
    }
    @Override
    public boolean isMissing(Integer sampleIdx) {
        return getValue(sampleIdx)==0;
    }

    public int calcPackedMissing(IndexFilter sampleIndexsToOutput, LongUnaryOperator longUnaryOperator) {
        // Counts the filtered sample indexes whose value is zero. Each index must be below
        // getCount, or the array access throws.
        return (int) sampleIndexsToOutput.getFilteredIndexies().stream()
                .filter(i -> values[i] == 0).count();
    }
}
