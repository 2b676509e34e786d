package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.StringMetaDataRecalculator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One-row recalculator for silico count files. Only the read-depth mean and standard deviation are
 * recomputed, and every other per-marker column is marked not recalculatable.
 */
public class DartSilicoCountsRecalculator extends OneRowRecalculator {

    /**
     * Missing calls are "-", which does not parse as a number, unlike the "0" used by
     * DartCountsRecalculator.
     */
    private static final String MISSING_SINGLETON = "-";

    public DartSilicoCountsRecalculator() {
        super("snp", "DArT Silico Counts", "SEQ_None_Scores_counts_0_Target, SEQ_None_Scores_counts_0_Extract", new HashMap<String, MetaDataRecalculator<String, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                put("cloneid", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustertempindex", LongMetaDataRecalculator.createNotRecalculatable());
                put("alleleSequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clusterconsensussequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustersize", LongMetaDataRecalculator.createNotRecalculatable());
                put("callrate", FloatMetaDataRecalculator.createNotRecalculatable());
                put("oneratio", FloatMetaDataRecalculator.createNotRecalculatable());
                put("pic", FloatMetaDataRecalculator.createNotRecalculatable());
                put("avgreaddepth", new FloatMetaDataRecalculator<String>() {
                    @Override
                    public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                        // Unlike DartCountsRecalculator, getAsDouble here throws
                        // NoSuchElementException when no value passes NO_ZEROS_FILTER instead of
                        // returning 0. A "-" value that passes the filter makes parseDouble throw
                        // NumberFormatException.
                        return (float) filteredCallValues.stream().filter(NO_ZEROS_FILTER).mapToDouble(Double::parseDouble).average().getAsDouble();
                    }
                });
                put("stdevreaddepth", new FloatMetaDataRecalculator<String>() {
                    @Override
                    public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                        // Uses the same filter as avgreaddepth, so the mean and the deviation
                        // describe the same set of values.
                        return (float) Recalculator.getSd(filteredCallValues.stream()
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
        }, new HashMap<String, MetaDataRecalculator<String, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                put("extract plate barcode and well", StringMetaDataRecalculator.createNoRecalculationRequired());
                // HashMap keys are case-sensitive, so "reproducibility" here and "Reproducibility"
                // in the first map are separate entries.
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


    @Override
    public List<ColoringScheme> getSupportedColoringScehemes() {
        return Arrays.asList(ColoringScheme.MAPPED);
    }

    @Override
    public String getMissingSingleton() {
        return MISSING_SINGLETON;
    }

    @Override
    public String getMissing() {
        return MISSING_SINGLETON;
    }

    @Override
    public boolean isMonomorphEnabledByDefault() {
        return true;
    }
}
