package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.StringMetaDataRecalculator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

/**
 * This class represent a recalculator for DArTSnp Silico files
 * It inherits from OneRowRecalculator because genotype columns are only one column (no ref and snp columns).
 */
public class DartSilicoSnpRecalculator extends OneRowRecalculator {

    protected static final String MISSING_SINGLETON = "-";
    /**
     * Keeps every value not equal to "-". A null element throws NullPointerException.
     */
    protected static final Predicate<String> NO_MISSING_FILTER = e -> !e.equals(MISSING_SINGLETON);

    public DartSilicoSnpRecalculator() {
        super("silico", "DArT Silico SNP", "Report_*_SilicoDArT_*, SEQ_None_Scores_0_Extract, SEQ_None_Scores_0_Target", new HashMap<String, MetaDataRecalculator<String, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                put("cloneid", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustertempindex", LongMetaDataRecalculator.createNotRecalculatable());
                put("alleleSequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clusterconsensussequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustersize", LongMetaDataRecalculator.createNotRecalculatable());
                put("callrate", new FloatMetaDataRecalculator<String>() {

                    @Override
                    public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                        // Call rate is the share of non-missing calls, with missing calls kept in
                        // the denominator. Example: "1", "-", "0", "1" gives 3/4 = 0.75. An empty
                        // list throws NoSuchElementException.
                        return (float) filteredCallValues.stream().mapToDouble(x -> x.equals(MISSING_SINGLETON) ? 0 : 1).average().getAsDouble();
                    }
                });
                put("oneratio", new FloatMetaDataRecalculator<String>() {

                    @Override
                    public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                        return (float) calcOneRatio(filteredCallValues);
                    }

                });
                put("pic", new FloatMetaDataRecalculator<String>() {

                    @Override
                    public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                        return (float) calcPic(filteredCallValues);
                    }

                });
                put("avgreaddepth", FloatMetaDataRecalculator.createNotRecalculatable());
                put("stdevreaddepth", FloatMetaDataRecalculator.createNotRecalculatable());
                put("qpmr", FloatMetaDataRecalculator.createNotRecalculatable());
                put("aggregatetagstotal", FloatMetaDataRecalculator.createNotRecalculatable());
                put("Reproducibility", FloatMetaDataRecalculator.createNotRecalculatable());
                put("picrep", FloatMetaDataRecalculator.createNotRecalculatable());
                put("totalpicreptest", FloatMetaDataRecalculator.createNotRecalculatable());
            }
        }, new HashMap<String, MetaDataRecalculator<String, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                put("extract plate barcode and well", StringMetaDataRecalculator.createNoRecalculationRequired());
                // HashMap keys are case-sensitive, so "reproducibility" here does not collide with
                // "Reproducibility" in the first map.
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
     * Calculate one ratio for corresponding marker.
     */
    private static double calcOneRatio(List<String> genotypeValues) {
        // The share of "1" among non-missing calls; any other non-missing value counts as 0.
        // Example: "1", "0", "-", "1" gives 2/3. Throws NoSuchElementException when the list is
        // empty or every call is missing.
        return genotypeValues.stream().filter(NO_MISSING_FILTER).mapToDouble(x -> x.equals("1") ? 1 : 0).average().getAsDouble();
    }

    /**
     * Calculate Pic ratio for corresponding marker
     */
    public static double calcPic(List<String> genotypeValues) {
        // PIC for a two-state marker is 1 − (p² + q²) with q = 1 − p. Example: p = 2/3 gives 1 −
        // (4/9 + 1/9) = 4/9 ≈ 0.444. The maximum is 0.5 at p = 0.5 and the value is 0 when all
        // calls agree. It fails exactly where calcOneRatio does.
        double oneRatio = calcOneRatio(genotypeValues);
        double zeroRatio = 1 - oneRatio;
        double pic = 1 - ((oneRatio * oneRatio) + (zeroRatio * zeroRatio));
        return pic;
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
