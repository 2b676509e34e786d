/*
 * Recalculates marker statistics for single-column DArT silico genotype data, where each call is
 * compared with equals against three spellings passed to the constructor: absent, present and
 * missing. Call rate, one ratio and PIC are recomputed from the marker's filtered call values. PIC
 * is derived from the one ratio, so both share its handling of missing calls and its NaN cases.
 * The other columns get factory-made recalculators. The three spellings are kept in fields, and
 * getColorSchemes passes them to a MappedColorScheme.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerPresenceNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SamplePresenceNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.StringMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.MappedColorScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represent a recalculator for DArTSnp Silico files
 * It inherits from OneRowRecalculator because genotype columns are only one column (no ref and snp columns).
 */
public class DartSilicoSnpRecalculator<
        MarkerNAD extends MarkerPresenceNucleotideArrayData,
        SampleNAD extends SamplePresenceNucleotideArrayData>
    extends OneRowRecalculator<MarkerNAD, SampleNAD> {

    /**
     * The statistics never compare against absent; only getColorSchemes reads it. Any non-missing
     * call that is not present is treated as absent.
     */
    private final String absent;
    private final String present;
    private final String missing;

    /**
     * A call value of null would throw NullPointerException inside the equals checks below,
     * because each call is the receiver of equals.
     */
    public DartSilicoSnpRecalculator(String absent, String present, String missing) {
        super("silico", "DArT Silico SNP", "Report_*_SilicoDArT_*, SEQ_None_Scores_0_Extract, SEQ_None_Scores_0_Target", new HashMap<String, MetaDataRecalculator<String, MarkerNAD, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                put("cloneid", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustertempindex", LongMetaDataRecalculator.createNotRecalculatable());
                put("alleleSequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clusterconsensussequence", StringMetaDataRecalculator.createNotRecalculatable());
                put("clustersize", LongMetaDataRecalculator.createNotRecalculatable());
                // The anonymous recalculators capture the constructor parameters, not the fields,
                // because instance fields cannot be read before super returns.
                put("callrate", new FloatMetaDataRecalculator<MarkerNAD>() {

                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        // Call rate is the share of non-missing calls, with missing calls kept in
                        // the denominator. Example: "1", "-", "0", "1" gives 3/4 = 0.75. An empty
                        // list gives NaN.
                        return (float) arrayData.getFilteredCallValues().stream().mapToDouble(x -> x.equals(missing) ? 0 : 1).average().orElse(Double.NaN);
                    }
                });
                // The one ratio excludes missing calls from the denominator, whereas callrate
                // keeps them.
                put("oneratio", new FloatMetaDataRecalculator<MarkerNAD>() {

                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        return (float) calcOneRatio(arrayData.getFilteredCallValues(), present, missing);
                    }

                });
                // This recomputes the one ratio on its own rather than reusing the oneratio entry,
                // so the filtered calls are walked once for each column.
                put("pic", new FloatMetaDataRecalculator<MarkerNAD>() {

                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        return (float) calcPic(arrayData.getFilteredCallValues(), present, missing);
                    }

                });
                // The read-depth and reproducibility columns cannot be derived from presence
                // calls, so they are only registered.
                put("avgreaddepth", FloatMetaDataRecalculator.createNotRecalculatable());
                put("stdevreaddepth", FloatMetaDataRecalculator.createNotRecalculatable());
                put("qpmr", FloatMetaDataRecalculator.createNotRecalculatable());
                put("aggregatetagstotal", FloatMetaDataRecalculator.createNotRecalculatable());
                put("Reproducibility", FloatMetaDataRecalculator.createNotRecalculatable());
                put("picrep", FloatMetaDataRecalculator.createNotRecalculatable());
                put("totalpicreptest", FloatMetaDataRecalculator.createNotRecalculatable());
            }
        }, new HashMap<String, MetaDataRecalculator<String, SampleNAD, ?>>() {
            private static final long serialVersionUID = 1L;

            {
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
        // The fields can only be assigned here, after the super call that Java requires to come
        // first.
        this.absent = absent;
        this.present = present;
        this.missing = missing;
    }

    /**
     * Calculate one ratio for corresponding marker.
     */
    private static double calcOneRatio(List<String> genotypeValues, String present, String missing) {
        // The share of "1" among non-missing calls; any other non-missing value counts as 0.
        // Example: "1", "0", "-", "1" gives 2/3. Gives NaN when the list is
        // empty or every call is missing.
        return genotypeValues.stream().filter(e -> !e.equals(missing)).mapToDouble(x -> x.equals(present) ? 1 : 0).average().orElse(Double.NaN);
    }

    /**
     * Calculate Pic ratio for corresponding marker
     */
    public static double calcPic(List<String> genotypeValues, String present, String missing) {
        // PIC for a two-state marker is 1 − (p² + q²) with q = 1 − p. Example: p = 2/3 gives 1 −
        // (4/9 + 1/9) = 4/9 ≈ 0.444. The maximum is 0.5 at p = 0.5 and the value is 0 when all
        // calls agree. It is NaN exactly where calcOneRatio is.
        double oneRatio = calcOneRatio(genotypeValues, present, missing);
        // Every non-missing call that is not present counts toward zeroRatio. Example: one ratio
        // 0.25 gives zeroRatio 0.75 and pic 1 − (0.0625 + 0.5625) = 0.375.
        double zeroRatio = 1 - oneRatio;
        double pic = 1 - ((oneRatio * oneRatio) + (zeroRatio * zeroRatio));
        return pic;
    }


    @Override
    public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD, SampleNAD> markerData) {
        List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes = new ArrayList<>();
        // The scheme gets all three spellings, so it can tell absent from missing calls even
        // though the statistics do not.
        coloringSchemes.add(new MappedColorScheme<>(markerData, absent, present, missing));
        return coloringSchemes;
    }

    @Override
    public boolean isMonomorphEnabledByDefault() {
        return true;
    }
}
