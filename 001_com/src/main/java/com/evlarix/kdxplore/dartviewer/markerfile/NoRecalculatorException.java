/*
 * Checked exception with no message or fields of its own.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

public class NoRecalculatorException extends Exception {
}
