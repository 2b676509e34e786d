package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.CountsMarker;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalDouble;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/**
 * Recalculator for two-row count data. Each call holds a ref count and a snp count, and four
 * per-marker statistics are recomputed from the filtered calls. A missing call has a zero count
 * in both the ref and snp rows.
 */
public class DartCountsRecalculator<
        MarkerNAD extends MarkerCountsNucleotideArrayData,
        SampleNAD extends SampleCountsNucleotideArrayData>
    extends OneRowRecalculator<MarkerNAD, SampleNAD> {

    public DartCountsRecalculator() {
        super("snp", "DArT Counts", "DArT SNP Counts ( SEQ_SNPs_counts_0_Target, SEQ_SNPs_counts_0_Extract)", new HashMap<String, MetaDataRecalculator<String, MarkerNAD, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                put("avgcountref", new FloatMetaDataRecalculator<MarkerNAD>() {
                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        return (float) getNonZeroRefAverageCount(arrayData);
                    }

                });
                put("avgcountsnp", new FloatMetaDataRecalculator<MarkerNAD>() {
                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        return (float) getNonZeroSnpCountAverage(arrayData);
                    }

                });

                put("ratioavgcountrefavgcountsnp", new FloatMetaDataRecalculator<MarkerNAD>() {
                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        // When no snp count is non-zero the divisor is 0. The result is
                        // then Infinity, or NaN if the ref average is also 0.
                        return (float) (getNonZeroRefAverageCount(arrayData) / getNonZeroSnpCountAverage(arrayData));
                    }

                });
                put("allelecountscorrelation", new FloatMetaDataRecalculator<MarkerNAD>() {
                    @Override
                    public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                        return (float) getPearsonCorrelation(arrayData);
                    }

                });
            }
        }, new HashMap<String, MetaDataRecalculator<String, SampleNAD, ?>>() {
            private static final long serialVersionUID = 1L;
        });
    }

    /**
     * Pearson r = (nΣxy − ΣxΣy) / sqrt((nΣx² − (Σx)²)(nΣy² − (Σy)²)). Example: the points (1,2),
     * (2,4), (3,6) give 12 / sqrt(6·24) = 1.0. An empty list or a constant column makes both
     * numerator and denominator 0, so the result is NaN.
     */
    private static double correlationCoefficient(
            List<Pair<Double, Double>> values) {
        double sum_X = 0, sum_Y = 0, sum_XY = 0;
        double squareSum_X = 0, squareSum_Y = 0;

        double[] X = values.stream().map(Pair::getFirst).mapToDouble(e -> e).toArray();
        double[] Y = values.stream().map(Pair::getSecond).mapToDouble(e -> e).toArray();

        int n = values.size();

        for (int i = 0; i < n; i++) {

            // sum of X[] elements.
            sum_X = sum_X + X[i];

            // sum of Y[] elements.
            sum_Y = sum_Y + Y[i];

            // sum of X[] * Y[] elements.
            sum_XY = sum_XY + X[i] * Y[i];

            // sum of square of array elements.
            squareSum_X = squareSum_X + X[i] * X[i];
            squareSum_Y = squareSum_Y + Y[i] * Y[i];
        }

        // use formula for calculating correlation
        // coefficient.
        double corr = (n * sum_XY - sum_X * sum_Y)
                / Math.sqrt((n * squareSum_X - sum_X * sum_X)
                * (n * squareSum_Y - sum_Y * sum_Y));

        return (corr);
    }

    /**
     * Every call is used with no zero filtering, so a missing call adds the point (0, 0).
     */
    protected static double getPearsonCorrelation(CountsNucleotideArrayData v) {
        long[] ref = v.getRefCounts();
        long[] snp = v.getSnpCounts();
        return correlationCoefficient(IntStream.range(0, ref.length).mapToObj(i -> Pair.of((double) ref[i], (double) snp[i])).collect(Collectors.toList()));

    }

    /**
     * Averages only the non-zero snp counts. When there are none it returns 0 rather than
     * failing.
     */
    private static double getNonZeroSnpCountAverage(CountsNucleotideArrayData v) {
        OptionalDouble average = LongStream.of(v.getSnpCounts()).filter(c -> c != 0).average();
        double nonZeroAsDouble = average.isPresent() ? average.getAsDouble() : 0;
        return nonZeroAsDouble;
    }

    /**
     * Same as the snp average but over ref counts, with the same fallback to 0.
     */
    private static double getNonZeroRefAverageCount(CountsNucleotideArrayData v) {
        OptionalDouble average = LongStream.of(v.getRefCounts()).filter(c -> c != 0).average();
        double nonZeroAsDouble = average.isPresent() ? average.getAsDouble() : 0;
        return nonZeroAsDouble;
    }

    /**
     * Splits a call into its ref and snp counts for the gradient; a call that is not a count pair
     * gives null halves, which are drawn white.
     */
    private static Pair<String, String> toRefAndSnp(String callValue) {
        try {
            return Pair.of(CountsMarker.getRef(callValue), CountsMarker.getSnp(callValue));
        } catch (InvalidMarkerException e) {
            return Pair.of(null, null);
        }
    }

    @Override
    public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD, SampleNAD> markerData) {
        List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes = new ArrayList<>();
        coloringSchemes.add(new GradientColorScheme<>(markerData, DartCountsRecalculator::toRefAndSnp));
        return coloringSchemes;
    }

    @Override
    public boolean isMonomorphEnabledByDefault() {
        return true;
    }
}
