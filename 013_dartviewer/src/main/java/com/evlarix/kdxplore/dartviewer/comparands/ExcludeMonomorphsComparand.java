package com.evlarix.kdxplore.dartviewer.comparands;

import java.util.List;

/**
 * Flags a marker whose non-missing calls contain fewer than two distinct values.
 */
public class ExcludeMonomorphsComparand extends PostComparand {

    public ExcludeMonomorphsComparand() {
        super("Exclude monomorphs");
    }

    @Override
    public String toString() {
        return "Remove monomorphs";
    }

    @Override
    public boolean evaluate(List<String> nonMissingGenotypes) {
        // An empty list has 0 distinct values, so it is flagged too.
        return nonMissingGenotypes.stream().distinct().count()<2;
    }

    /**
     * Every instance tests the same thing, so the filter made for a file opened again replaces the
     * one already in the filter tree instead of being added a second time.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ExcludeMonomorphsComparand;
    }

    @Override
    public int hashCode() {
        return ExcludeMonomorphsComparand.class.hashCode();
    }
    
}
