/*
 * Adds heterozygous keys. It redeclares HOM_FREQ and HOM_COUNT with the same text as the inherited
 * ones.
 */
package com.evlarix.kdxplore.dartviewer.definitions;

public class SSRPredicates extends AllelePredicates {
    public static final String HET_COUNT = "Het_count";
    public static final String HOM_FREQ = "Hom_freq";
    public static final String HET_FREQ = "Het_freq";
    public static final String HOM_COUNT = "Hom_count";
}
