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
    
}
