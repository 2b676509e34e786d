/*
 * Recomputes DArT two-row SNP statistics per marker and per sample, where each genotype has a ref
 * row and a snp row, each holding "1" for present, "0" for absent or "-" for missing. The
 * constructor passes the base class two maps from column key to recalculator. Each entry works on
 * the filtered genotype list, ignores the original value and calls the static helpers below. A
 * genotype is hom ref when only its ref row is "1", hom snp when only its snp row is "1", and het
 * when both are. Frequencies drop genotypes with either row missing, while call rate drops only
 * those with both rows missing.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.TwoRowGenotype;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.TwoRowRecalculator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class DartSnpTwoRowRecalculator extends TwoRowRecalculator {
    private static final String MISSING_SINGLETON = "-";
    private static final String ABSENT = "0";
    private static final String PRESENT = "1";

    /**
     * A shared genotype with both rows missing, returned by getMissing; the same instance is
     * handed out on every call.
     */
    private static final TwoRowGenotype<String> MISSING = new TwoRowGenotype<>(MISSING_SINGLETON, MISSING_SINGLETON);

    /**
     * Takes no arguments because every code is one of the constants above. The strings passed up
     * are an id, a display name and a comma-separated list of names with * wildcards.
     */
    public DartSnpTwoRowRecalculator() {
        super("snp",
                "DArT Two Row SNP",
                "Report_*_SNP_*, SEQ_SNPs_0_Target, SEQ_SNPs_0_Extract",
                new HashMap<String, MetaDataRecalculator<TwoRowGenotype<String>, ?>>() {
                    private static final long serialVersionUID = 1L;

                    {
                        // Uses calcCallRate, whose test for a called genotype is looser than the
                        // filter used by the frequency helpers; see calcCallRate.
                        put("callrate", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) calcCallRate(filteredCallValues);
                            }
                        });
                        // Het plus hom-ref fraction; e.g. the genotypes 1/0, 1/0, 0/1, 1/1 (ref
                        // row/snp row) give 0.25 + 0.5 = 0.75.
                        put("oneratioref", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) (getFreqHet(filteredCallValues)
                                        + getFreqRef(filteredCallValues));
                            }
                        });
                        put("oneratiosnp", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) (getFreqHet(filteredCallValues)
                                        + getFreqSnp(filteredCallValues));
                            }
                        });
                        put("freqhomref", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) getFreqRef(filteredCallValues);

                            }
                        });
                        put("freqhomsnp", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) getFreqSnp(filteredCallValues);
                            }
                        });
                        put("freqhets", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) getFreqHet(filteredCallValues);
                            }
                        });
                        // With the genotypes above oneratioref is 0.75, so this gives 1 - (0.5625
                        // + 0.0625) = 0.375.
                        put("picref", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) calcPicRef(filteredCallValues);
                            }
                        });
                        put("picsnp", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) calcPicSnp(filteredCallValues);
                            }
                        });
                        // The mean of the two PIC values, computed in double and then narrowed to
                        // float.
                        put("avgpic", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) ((calcPicRef(filteredCallValues)
                                        + calcPicSnp(filteredCallValues)) / 2);
                            }
                        });
                        put("MAF", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return getMAF(filteredCallValues);
                            }
                        });

                        // Het fraction minus the smaller homozygous fraction, so it can be
                        // negative; e.g. 1/0, 1/0, 0/1, 0/1 gives 0 - min(0.5, 0.5) = -0.5.
                        put("freqhetsminusfreqminhom", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) (getFreqHet(filteredCallValues)
                                        - Math.min(getFreqRef(filteredCallValues), getFreqSnp(filteredCallValues)));
                            }
                        });
                    }
                },
                new HashMap<String, MetaDataRecalculator<TwoRowGenotype<String>, ?>>() {

                    private static final long serialVersionUID = 1L;

                    {

                        put("callrate", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) calcCallRate(filteredCallValues);
                            }}
                                );

                        // Hom-ref plus hom-snp fraction. A 0/0 genotype is not missing, so it
                        // counts in the denominator but in neither term, and it lowers this value.
                        put("freqhom", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) getFreqRef(filteredCallValues) + (float) getFreqSnp(filteredCallValues);
                            }}
                                );
                        put("freqhets", new FloatMetaDataRecalculator<TwoRowGenotype<String>>() {

                            @Override
                            public Float getRecalculated(List<TwoRowGenotype<String>> filteredCallValues, Float origionalValue) {
                                return (float) getFreqHet(filteredCallValues);
                            }
                        });
                    }
                });

    }

    // Reference allele frequency (a het counts as half), folded to the minor allele.
    public static float getMAF(List<TwoRowGenotype<String>> filteredCallValues) {
        double freqHet = getFreqHet(filteredCallValues);
        double freqRef = getFreqRef(filteredCallValues);
        // A het adds half and a hom ref adds a whole, while hom snp and 0/0 add nothing; with 1/0,
        // 1/0, 0/1, 1/1 this is 0.125 + 0.5 = 0.625, which is folded to 0.375.
        float maf = (float) ((.5 * freqHet) + freqRef);

        return maf > .5 ? 1 - maf : maf;
    }

    // A genotype counts as called when at least one of its two rows is not missing.
    protected static double calcCallRate(List<TwoRowGenotype<String>> v) {
        // A genotype such as 1/- counts as called here, yet removeMissTwoRow drops it; e.g. 1/0,
        // 1/-, -/- gives a call rate of 2/3, while the frequencies use only the 1/0.
        return Recalculator.averageOf(v,
                e -> !e.getRef().equals(MISSING_SINGLETON) || !e.getSnp().equals(MISSING_SINGLETON));
    }

    /**
     * 1 - (p² + (1-p)²) equals 2p(1-p) for p = calcOneRatioRef, computed in double; it is 0 at p =
     * 0 or 1 and peaks at 0.5 when p is 0.5.
     */
    protected static double calcPicRef(List<TwoRowGenotype<String>> filteredCallValues) {
        double oneRatioRef = calcOneRatioRef(filteredCallValues);
        double zeroRatioRef = 1 - oneRatioRef;
        double picref = 1 - ((oneRatioRef * oneRatioRef) + (zeroRatioRef * zeroRatioRef));
        return picref;

    }

    private static double calcOneRatioRef(List<TwoRowGenotype<String>> filteredCallValues) {
        return (getFreqHet(filteredCallValues) + getFreqRef(filteredCallValues));
    }

    /**
     * The same formula on the snp ratio. A het raises both ratios, so the two PIC values generally
     * differ when hets are present.
     */
    protected static double calcPicSnp(List<TwoRowGenotype<String>> filteredCallValues) {
        double oneRatioSnp = calcOneRatioSnp(filteredCallValues);
        double zeroRatioSnp = 1 - oneRatioSnp;
        double picsnp = 1 - ((oneRatioSnp * oneRatioSnp) + (zeroRatioSnp * zeroRatioSnp));
        return picsnp;

    }

    private static double calcOneRatioSnp(List<TwoRowGenotype<String>> filteredCallValues) {
        return (getFreqHet(filteredCallValues) + getFreqSnp(filteredCallValues));
    }

    /**
     * Only 0/1 matches. A 1/1 genotype is a het, and 0/0 matches none of the three genotype
     * helpers.
     */
    private static double getFreqSnp(List<TwoRowGenotype<String>> filteredCallValues) {
        Predicate<TwoRowGenotype<String>> mSnp = e -> e.getRef().equals(ABSENT)
                && e.getSnp().equals(PRESENT);

        return Recalculator.averageOf(removeMissTwoRow(filteredCallValues), v -> mSnp.test(v));

    }

    private static double getFreqHet(List<TwoRowGenotype<String>> filteredCallValues) {
        Predicate<TwoRowGenotype<String>> mHet = (g -> {
            return g.getRef().equals(PRESENT)
                    && g.getSnp().equals(PRESENT);

        });

        return Recalculator.averageOf(removeMissTwoRow(filteredCallValues), v -> mHet.test(v));
    }

    /**
     * Drops a genotype if either row is "-", which is stricter than calcCallRate. It returns a
     * fresh single-use stream, so each helper calls it again.
     */
    private static Stream<TwoRowGenotype<String>> removeMissTwoRow(List<TwoRowGenotype<String>> filteredCallValues) {
        return filteredCallValues.stream()
                .filter(e -> !e.getRef().equals(MISSING_SINGLETON) && !e.getSnp().equals(MISSING_SINGLETON));

    }

    /**
     * Only 1/0 matches; with 1/0, 1/0, 0/1, 1/1 this is 2/4 = 0.5.
     */
    private static double getFreqRef(List<TwoRowGenotype<String>> filteredCallValues) {
        Predicate<TwoRowGenotype<String>> mRef = (e -> {
            return e.getRef().equals(PRESENT)
                    && e.getSnp().equals(ABSENT);

        });

        double freqRef = Recalculator.averageOf(removeMissTwoRow(filteredCallValues), v -> mRef.test(v));
        return freqRef;
    }

    /**
     * Offers only the mapped scheme. Arrays.asList returns a fixed-size list, so callers cannot
     * add to it.
     */
    @Override
    public List<ColoringScheme> getSupportedColoringScehemes() {
        return Arrays.asList(ColoringScheme.MAPPED);
    }

    /**
     * The per-row missing code, the same "-" that removeMissTwoRow and calcCallRate test each row
     * against.
     */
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
