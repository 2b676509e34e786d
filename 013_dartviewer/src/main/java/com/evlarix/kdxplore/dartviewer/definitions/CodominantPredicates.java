/*
 * Adds frequency, count and class keys for the first homozygous, second homozygous and
 * heterozygous groups. Its keys put the number last, as in "Hom_freq_1".
 */
package com.evlarix.kdxplore.dartviewer.definitions;

public class CodominantPredicates extends AllelePredicates {
    public static final String HOM_FREQ_2 = "Hom_freq_2";
    public static final String HOM_COUNT_2 = "Hom_count_2";
    public static final String HOM_2_CLASS = "Hom_2_class";
    public static final String HET_FREQ = "Het_freq";
    public static final String HET_COUNT = "Het_count";
    public static final String HET_CLASS = "Het_class";
    public static final String HOM_FREQ_1 = "Hom_freq_1";
    public static final String HOM_COUNT_1 = "Hom_count_1";
    public static final String HOM_1_CLASS = "Hom_1_class";
}
