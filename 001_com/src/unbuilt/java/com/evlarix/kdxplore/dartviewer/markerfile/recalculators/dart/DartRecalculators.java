/*
 * Collects one instance of each DArT recalculator into a shared, fixed-size list built with
 * Arrays.asList.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;

import java.util.Arrays;
import java.util.List;

public class DartRecalculators {
    public static final List<Recalculator<?>> RECALCULATORS = Arrays.asList(new DartSilicoSnpRecalculator(), new DartSilicoCountsRecalculator(), new DartCountsRecalculator(),new DartSnpOneRowRecalculator(),new DartSnpTwoRowRecalculator());
}
