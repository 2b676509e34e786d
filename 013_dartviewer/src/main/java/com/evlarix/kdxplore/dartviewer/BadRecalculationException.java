package com.evlarix.kdxplore.dartviewer;

/**
 * Thrown when a meta data value of a marker cannot be recalculated while a report is written.
 */
@SuppressWarnings("serial")
public class BadRecalculationException extends Exception {

    public final String metaName;

    public final String marker;

    public BadRecalculationException(String metaName, String marker, Throwable cause) {
        // The message reads "<metaName> for marker <marker>", and both parts are also kept as
        // fields.
        super(metaName + " for marker " + marker, cause);
        this.metaName = metaName;
        this.marker = marker;
    }
}
