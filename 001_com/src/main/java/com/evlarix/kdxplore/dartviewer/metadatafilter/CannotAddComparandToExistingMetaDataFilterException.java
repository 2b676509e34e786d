/*
 * Unchecked exception whose message is the class name of the comparand that a filter refused to
 * add.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.comparands.Comparand;

public class CannotAddComparandToExistingMetaDataFilterException extends RuntimeException {

    public CannotAddComparandToExistingMetaDataFilterException(Comparand comparand) {
        super(comparand.getClass().getName());
    }

}
