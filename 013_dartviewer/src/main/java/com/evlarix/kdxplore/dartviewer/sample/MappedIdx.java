package com.evlarix.kdxplore.dartviewer.sample;

/**
 * A pixel index (key) mapped to a data index (value). Two are equal when their data indexes are,
 * so distinct() keeps the first pixel of each data index.
 */
public class MappedIdx {

    private final int key;

    private final int value;

    public MappedIdx(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // The key is ignored, so different pixels mapped to one data index are equal.
        return obj instanceof MappedIdx && ((MappedIdx) obj).value == value;
    }

    @Override
    public int hashCode() {
        // Hashes on the value alone, in line with equals.
        return value;
    }
}
