/*
 * Recalculates per-marker read-depth statistics for single-row DArT count data, where each call is
 * one count held as a string. The constructor hands the parent a short id, a display name, a
 * description of the matching files, and two maps from metadata column name to recalculator, one
 * for markers and one for samples. Only avgreaddepth and stdevreaddepth are computed here, both
 * from the marker's filtered call values with every "0" count dropped first. The other columns get
 * factory-made recalculators, and coloring uses a single MappedColorScheme keyed on the data's
 * missing value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerCountNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleCountNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.StringMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.MappedColorScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The bounds use the single-count array data types, unlike the two-row counts types that
 * DartCountsRecalculator requires.
 */
public class DartSilicoCountsRecalculator<
        MarkerNAD extends MarkerCountNucleotideArrayData,
        SampleNAD extends SampleCountNucleotideArrayData>
    extends OneRowRecalculator<MarkerNAD, SampleNAD> {

    /**
     * Accepts every count except "0", the missing count; a null value throws NullPointerException.
     */
    private static final Predicate<String> NO_ZEROS_FILTER = e -> !e.equals("0");

    public DartSilicoCountsRecalculator() {
        // Each map is an anonymous HashMap subclass that fills itself in an instance initializer
        // block; serialVersionUID is declared because HashMap is Serializable.
        super("snp", "DArT Silico Counts", "SEQ_None_Scores_counts_0_Target, SEQ_None_Scores_counts_0_Extract", new HashMap<String, MetaDataRecalculator<String, MarkerNAD, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                // Columns registered with a factory method get no computation in this class; only
                // the two read-depth entries below work from the filtered calls.
                put("cloneid", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustertempindex", LongMetaDataRecalculator.createNotRecalculatable());
                put("alleleSequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clusterconsensussequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustersize", LongMetaDataRecalculator.createNotRecalculatable());
                put("callrate", FloatMetaDataRecalculator.createNotRecalculatable());
                put("oneratio", FloatMetaDataRecalculator.createNotRecalculatable());
                put("pic", FloatMetaDataRecalculator.createNotRecalculatable());
                put("avgreaddepth", new FloatMetaDataRecalculator<MarkerNAD>() {
                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        // Each remaining value goes through Double.parseDouble, so a non-numeric
                        // call throws NumberFormatException. Example: "4", "0", "8" drops the "0"
                        // and averages 4 and 8 to 6.
                        List<String> filteredCallValues = arrayData.getFilteredCallValues();
                        // Like DartCountsRecalculator, this returns 0 when no value passes
                        // NO_ZEROS_FILTER.
                        return (float) filteredCallValues.stream().filter(NO_ZEROS_FILTER).mapToDouble(Double::parseDouble).average().orElse(0);
                    }
                });
                // This uses the same zero filter as avgreaddepth, so the mean inside getSd equals
                // that column's value. Example: "2", "0", "4" gives {2, 4}, mean 3, squared
                // deviations 1 and 1, so the result is sqrt(2 / 2) = 1.
                put("stdevreaddepth", new FloatMetaDataRecalculator<MarkerNAD>() {
                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        List<String> filteredCallValues = arrayData.getFilteredCallValues();
                        return (float) getSd(filteredCallValues.stream()
                                .filter(NO_ZEROS_FILTER).map(Double::parseDouble)
                                .collect(Collectors.toList()));
                    }
                });

                put("qpmr", FloatMetaDataRecalculator.createNotRecalculatable());
                put("aggregatetagstotal", LongMetaDataRecalculator.createNotRecalculatable());
                put("Reproducibility", FloatMetaDataRecalculator.createNotRecalculatable());
                put("picrep", FloatMetaDataRecalculator.createNotRecalculatable());
                put("totalpicreptest", FloatMetaDataRecalculator.createNotRecalculatable());
            }
        }, new HashMap<String, MetaDataRecalculator<String, SampleNAD, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                // Sample columns are only registered, never computed. HashMap keys are
                // case-sensitive, so "reproducibility" here and "Reproducibility" in the marker
                // map are separate keys.
                put("extract plate barcode and well", StringMetaDataRecalculator.createNoRecalculationRequired());
                put("reproducibility", FloatMetaDataRecalculator.createNotRecalculatable());
                put("Extract plate barcode", StringMetaDataRecalculator.createNoRecalculationRequired());
                put("well", StringMetaDataRecalculator.createNoRecalculationRequired());
                put("genotype", StringMetaDataRecalculator.createNoRecalculationRequired());
                put("Customer plate name", StringMetaDataRecalculator.createNoRecalculationRequired());
                put("Target ID", StringMetaDataRecalculator.createNoRecalculationRequired());
                put("Total counts per target", LongMetaDataRecalculator.createNotRecalculatable());
            }
        });
    }


    /**
     * Population standard deviation, dividing by n rather than n - 1. For {1, 3}, mean 2, squares
     * sum 2, divided by 2 is 1. An empty list yields 0.
     */
    private static double getSd(List<Double> values) {
        if (values.isEmpty()) {
            return 0;
        }
        // The empty check above guarantees that the OptionalDouble is present, so getAsDouble
        // cannot throw here.
        double average = values.stream().mapToDouble(it -> it).average().getAsDouble();
        // The list is read twice, once for the mean and once for the squared deviations around it.
        return Math.sqrt(values.stream().mapToDouble(x -> (x - average) * (x - average)).sum() // (x - average)^2
                / values.size());
    }

    @Override
    public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD, SampleNAD> markerData) {
        List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes = new ArrayList<>();
        // The scheme receives only the missing value, since count calls have no fixed present or
        // absent spellings.
        coloringSchemes.add(new MappedColorScheme<>(markerData, markerData.getMissingValue()));
        return coloringSchemes;
    }

    @Override
    public boolean isMonomorphEnabledByDefault() {
        return true;
    }
}
