/*
 * Checked exception whose only content is the message passed to its constructor.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

public class InvalidMetaDataSizeException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidMetaDataSizeException(String message) {
        super(message);
    }

}
