package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.TwoRowGenotype;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.TwoRowRecalculator;
import com.evlarix.util.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalDouble;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Recalculator for two-row count data. Each call holds a ref count and a snp count as numeric
 * strings, and four per-marker statistics are recomputed from the filtered calls.
 */
public class DartCountsRecalculator extends TwoRowRecalculator {

    /**
     * The missing marker is "0", so once parsed a missing call cannot be told apart from a real
     * zero count.
     */
    private static final String MISSING_SINGLETON = "0";
    /**
     * A missing two-row call is "0" in both the ref and snp rows, so parsing it gives two zero
     * counts.
     */
    private static final TwoRowGenotype<String> MISSING = new TwoRowGenotype<>(MISSING_SINGLETON, MISSING_SINGLETON);

    public DartCountsRecalculator() {
        super("snp", "DArT Counts", "DArT SNP Counts ( SEQ_SNPs_counts_0_Target, SEQ_SNPs_counts_0_Extract)", new HashMap<String, MetaDataRecalculator<TwoRowGenotype<String>, ?>>() {
            private static final long serialVersionUID = 1L;

            {
                put("avgcountref", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {
                    @Override
                    public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                        return (float) getNonZeroRefAverageCount(filteredCallValues);
                    }

                });
                put("avgcountsnp", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {
                    @Override
                    public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                        return (float) getNonZeroSnpCountAverage(filteredCallValues);
                    }

                });

                put("ratioavgcountrefavgcountsnp", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {
                    @Override
                    public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                        // When no snp count passes NO_ZEROS_FILTER the divisor is 0. The result is
                        // then Infinity, or NaN if the ref average is also 0.
                        return (float) (getNonZeroRefAverageCount(filteredCallValues) / getNonZeroSnpCountAverage(filteredCallValues));
                    }

                });
                put("allelecountscorrelation", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {
                    @Override
                    public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                        return (float) getPearsonCorrelation(filteredCallValues);
                    }

                });
            }
        }, new HashMap<String, MetaDataRecalculator<TwoRowGenotype<String>, ?>>() {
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
     * Every call is parsed with no zero filtering, so a call equal to MISSING adds the point (0,
     * 0). A non-numeric count throws NumberFormatException.
     */
    protected static double getPearsonCorrelation(List<TwoRowGenotype<String>> v) {
        return correlationCoefficient(v.stream().map(e -> Pair.of(Double.parseDouble(e.getRef()), Double.parseDouble(e.getSnp()))).collect(Collectors.toList()));

    }

    /**
     * Averages only the snp counts that pass NO_ZEROS_FILTER. When none pass it returns 0 rather
     * than failing, which keeps the ratio above from throwing.
     */
    private static double getNonZeroSnpCountAverage(List<TwoRowGenotype<String>> v) {
        OptionalDouble average = getSnpValues(v).filter(NO_ZEROS_FILTER).mapToDouble(Double::parseDouble).average();
        double nonZeroAsDouble = average.isPresent() ? average.getAsDouble() : 0;
        return nonZeroAsDouble;
    }

    /**
     * Same as the snp average but over ref counts, with the same fallback to 0.
     */
    private static double getNonZeroRefAverageCount(List<TwoRowGenotype<String>> v) {
        OptionalDouble average = getRefValues(v).filter(NO_ZEROS_FILTER).mapToDouble(Double::parseDouble).average();
        double nonZeroAsDouble = average.isPresent() ? average.getAsDouble() : 0;
        return nonZeroAsDouble;
    }

    protected static Stream<String> getSnpValues(List<TwoRowGenotype<String>> v) {
        return v.stream().map(TwoRowGenotype::getSnp);
    }

    protected static Stream<String> getRefValues(List<TwoRowGenotype<String>> v) {
        return v.stream().map(TwoRowGenotype::getRef);
    }

    @Override
    public List<ColoringScheme> getSupportedColoringScehemes() {
        return Arrays.asList(ColoringScheme.GRADIENT, ColoringScheme.MAPPED);
    }

    @Override
    public String getMissingSingleton() {
        return MISSING_SINGLETON;
    }

    @Override
    public TwoRowGenotype<String> getMissing() {
        return MISSING;
    }

    @Override
    public boolean isMonomorphEnabledByDefault() {
        return true;
    }
}
