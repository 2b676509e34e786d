package com.evlarix.kdxplore.dartviewer.markerfile;

/**
 * An exception thrown when a marker file fails to initialise.
 *
 *
 */
public class BadMarkerFileException extends Exception {
    /**
     * Carries only a message, with no cause attached.
     */
    public BadMarkerFileException(String string) {
        super(string);
    }
}
