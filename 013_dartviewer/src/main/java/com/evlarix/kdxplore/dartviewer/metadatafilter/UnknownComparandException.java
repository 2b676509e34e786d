package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.comparands.Comparand;

/**
 * Unchecked, so callers need not declare it.
 */
public class UnknownComparandException extends RuntimeException {

    /**
     * The message holds only the comparand's class name.
     */
    public UnknownComparandException(Comparand comparand) {
        // A null comparand fails here with a NullPointerException instead.
        super(comparand.getClass().getName());
    }

}
