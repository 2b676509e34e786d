/*
 * String keys for the per-marker statistics shared by every marker type. The subclasses add keys
 * specific to one kind of marker, and the class holds constants only.
 */
package com.evlarix.kdxplore.dartviewer.definitions;

public class AllelePredicates {
    public static final String MAF = "MAF";
    public static final String CALL_RATE = "Call_rate";
    public static final String DATA_COUNT = "Data_count";
    public static final String NO_DATA = "No_data";
    public static final String UNEXPECTED_COUNT = "Unexpected_count";
    public static final String MISSING_COUNT = "Missing_count";
    public static final String SAMPLE_COUNT = "Sample_count";
    public static final String PLATFORM_NAME = "Platform_name";
    public static final String MARKER_NAME = "Marker_name";
    public static final String MINOR_ALLELE = "Minor_allele";
    public static final String MARKER_COUNT = "Marker_count";
    public static final String HOM_COUNT = "Hom_count";
    public static final String HOM_FREQ = "Hom_freq";
}
