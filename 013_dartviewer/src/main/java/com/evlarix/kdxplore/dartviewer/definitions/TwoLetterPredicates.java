/*
 * Adds frequency, count and class keys for both homozygous groups and the heterozygous group. Here
 * the number comes before "freq", as in "Hom_1_freq". That differs from CodominantPredicates, so
 * the two sets of keys do not match.
 */
package com.evlarix.kdxplore.dartviewer.definitions;

public class TwoLetterPredicates extends AllelePredicates {
    public static final String HOM_2_FREQ = "Hom_2_freq";
    public static final String HOM_2_COUNT = "Hom_2_count";
    public static final String HOM_2_CLASS = "Hom_2_class";
    public static final String HET_FREQ = "Het_freq";
    public static final String HET_COUNT = "Het_count";
    public static final String HET_CLASS = "Het_class";
    public static final String HOM_1_FREQ = "Hom_1_freq";
    public static final String HOM_1_COUNT = "Hom_1_count";
    public static final String HOM_1_CLASS = "Hom_1_class";
    /**
     * This hides the inherited constant with the same text, so either name resolves to the same
     * key.
     */
    public static final String HOM_COUNT = "Hom_count";
    public static final String HOM_FREQ = "Hom_freq";
}
