package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Recalculates per-marker statistics from one-row SNP calls. Each call is a single code: "0" is
 * homozygous reference, "1" is homozygous SNP, "2" is heterozygous and "-" is missing.
 */
public class DartSnpOneRowRecalculator extends OneRowRecalculator {

    public DartSnpOneRowRecalculator() {
        // Each map key names a metadata column. Every column here is recomputed from the filtered
        // calls alone, and the original value is ignored.
        super("snp",
                "DArT One Row SNP",
                "Report_*_SNP_mapping_*, SEQ_SNPs_0_Target_1Row, SEQ_SNPs_0_Extract_1Row",
                new HashMap<String, MetaDataRecalculator<String, ?>>() {
					private static final long serialVersixonUID = 1L;

					{
                        put("callrate", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                // Call rate is taken over every call, missing ones included. It is
                                // the only statistic here whose denominator counts "-". Every call
                                // must be non-null, because each one is compared with equals.
                                return (float) Recalculator.averageOf(filteredCallValues, e -> !e.equals(MISSING_SINGLETON));
                            }
                        });
                        put("oneratioref", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return calcOneRatioRef(filteredCallValues);
                            }
                        });
                        put("oneratiosnp", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return calcOneRatioSnp(filteredCallValues);
                            }
                        });
                        put("freqhomref", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return getFreqRef(filteredCallValues);

                            }
                        });
                        put("freqhomsnp", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return getFreqSnp(filteredCallValues);
                            }
                        });
                        put("freqhets", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return getFreqHet(filteredCallValues);
                            }
                        });
                        put("picref", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return calcPicRef(filteredCallValues);
                            }
                        });
                        put("picsnp", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return calcPicSnp(filteredCallValues);
                            }
                        });
                        put("avgpic", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                // Example: picRef 0.42 and picSnp 0.5 give 0.46.
                                return (calcPicRef(filteredCallValues) + calcPicSnp(filteredCallValues)) / 2;
                            }
                        });
                        put("freqhetsminusfreqminhom", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                // This can go negative. Example: het 0.2, ref 0.5 and snp 0.3 give
                                // 0.2 - 0.3 = -0.1.
                                return getFreqHet(filteredCallValues)
                                        - Math.min(getFreqRef(filteredCallValues), getFreqSnp(filteredCallValues));
                            }
                        });
                        put("MAF", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return getMAF(filteredCallValues);
                            }
                        });
                    }
                },
                new HashMap<String, MetaDataRecalculator<String, ?>>() {
                    private static final long serialVersionUID = 1L;

                    {

                        put("callrate", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return (float) Recalculator.averageOf(filteredCallValues, e -> !e.equals(MISSING_SINGLETON));
                            }}
                            );

                        put("freqhom", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {

                                // If calls are only 0, 1, 2 and -, this plus freqhets is 1 over
                                // the called samples. Example: 0.5 + 0.3 = 0.8, with freqhets 0.2.
                                return (float) getFreqRef(filteredCallValues) + (float) getFreqSnp(filteredCallValues);
                            }}
                            );
                        put("freqhets", new FloatMetaDataRecalculator<String>() {

                            @Override
                            public Float getRecalculated(List<String> filteredCallValues, Float origionalValue) {
                                return (float) getFreqHet(filteredCallValues);
                            }
                        });
                    }
                });
    }

    private static final String REF = "0";
    private static final String SNP = "1";
    private static final String HET = "2";
    /**
     * getMissing and getMissingSingleton return this value too, so callrate and the missing filter
     * match what callers treat as missing.
     */
    private static final String MISSING_SINGLETON = "-";

    /**
     * PIC of the SNP allele from its carrier fraction p is 1 - (p² + (1-p)²). It peaks at 0.5 when
     * p is 0.5.
     */
    public static float calcPicSnp(List<String> filteredCallValues) {
        float oneRatioSnp = calcOneRatioSnp(filteredCallValues);
        float zeroRatioSnp = 1 - oneRatioSnp;
        float picsnp = (float) (1 - ((oneRatioSnp * oneRatioSnp) + (zeroRatioSnp * zeroRatioSnp)));
        return picsnp;

    }

    /**
     * Same formula for the reference allele. Example: oneRatioRef 0.7 gives 1 - (0.49 + 0.09) =
     * 0.42.
     */
    public static float calcPicRef(List<String> filteredCallValues) {
        float oneRatioRef = calcOneRatioRef(filteredCallValues);
        float zeroRatioRef = 1 - oneRatioRef;
        float picref = (float) (1 - ((oneRatioRef * oneRatioRef) + (zeroRatioRef * zeroRatioRef)));
        return picref;

    }

    /**
     * Fraction of called samples carrying the reference allele, homozygous or het. Example with 10
     * called samples (5 "0", 3 "1", 2 "2"): 0.5 + 0.2 = 0.7.
     */
    public static float calcOneRatioRef(List<String> filteredCallValues) {
        return (float) (getFreqHet(filteredCallValues) + getFreqRef(filteredCallValues));
    }

    /**
     * Same for the SNP allele; the example gives 0.3 + 0.2 = 0.5. Hets count in both ratios, so
     * the two can sum to more than 1.
     */
    public static float calcOneRatioSnp(List<String> filteredCallValues) {
        return (float) (getFreqHet(filteredCallValues) + getFreqSnp(filteredCallValues));
    }

    public static float getFreqSnp(List<String> filteredCallValues) {
        Predicate<? super String> mSnp = e -> e.equals(SNP);
        float freqSnp = Recalculator.averageOf(removeMiss(filteredCallValues), v -> mSnp.test(v));
        return freqSnp;
    }

    public static float getFreqHet(List<String> filteredCallValues) {
        Predicate<String> mHet = e -> e.equals(HET);

        return Recalculator.averageOf(removeMiss(filteredCallValues), v -> mHet.test(v));
    }

    // Reference allele frequency (a het counts as half), folded to the minor allele.
    public static float getMAF(List<String> filteredCallValues) {

        // With the example calls, (5 × 1 + 2 × 0.5) / 10 = 0.6, which is folded to 0.4.
        Stream<String> removeMiss = removeMiss(filteredCallValues);
        OptionalDouble average = removeMiss.mapToDouble(e ->

        e.equals(HET) ?
                .5
                : (e.equals(REF) ?
                        1d : 0d)).average();

        // If every call is missing the stream is empty, and the result is NaN rather than 0.
        if (average.isPresent()) {
            float v = (float) average.getAsDouble();
            return v > .5 ? 1 - v : v;
        } else
            return Float.NaN;

    }

    /**
     * Drops missing calls so that all frequencies share the called-sample denominator. Calls must
     * be non-null.
     */
    public static Stream<String> removeMiss(List<String> filteredCallValues) {
        return filteredCallValues.stream()
                .filter(e -> !e.equals(MISSING_SINGLETON));
    }

    public static float getFreqRef(List<String> filteredCallValues) {
        Predicate<? super String> mRef = e -> e.equals(REF);

        float freqRef = Recalculator.averageOf(removeMiss(filteredCallValues), v -> mRef.test(v));
        return freqRef;
    }

    @Override
    public List<ColoringScheme> getSupportedColoringScehemes() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove schemes.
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
