/*
 * Checked exception with no message or fields, declared by MarkerDataReader.peek.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

public class InvalidMarkerDataFormatException extends Exception {

}
