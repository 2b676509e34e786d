/*
 * Adds frequency and count keys for presence and absence calls.
 */
package com.evlarix.kdxplore.dartviewer.definitions;

public class DominantPredicates extends AllelePredicates {
    public static final String PRESENCE_FREQ = "Presence_freq";
    public static final String PRESENCE_COUNT = "Presence_count";
    public static final String ABSENCE_FREQ = "Absence_freq";
    public static final String ABSENCE_COUNT = "Absence_count";
}
