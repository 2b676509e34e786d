/*
 * Recomputes DArT one-row SNP statistics for each marker and each sample from the calls left after
 * filtering. Every entry ignores the original value it is passed. The constructor hands the base
 * class two maps from column key to recalculator. Each entry reads getFilteredCallValues() and
 * hands the list to the static helpers below, which compare calls with equals against the four
 * codes given to the constructor. Genotype and allele frequencies count only non-missing calls,
 * through removeMiss, while call rate counts every filtered call. The four codes are also kept in
 * fields so that getColorSchemes can build a mapped colour scheme from them.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.MappedColorScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Recalculates per-marker statistics from one-row SNP calls. Each call is a single code: ref is
 * homozygous reference, snp is homozygous SNP, het is heterozygous and missing is missing
 * (DArT uses "0", "1", "2" and "-").
 */
public class DartSnpOneRowRecalculator<
        MarkerNAD extends MarkerSnpNucleotideArrayData,
        SampleNAD extends SampleSnpNucleotideArrayData>
    extends OneRowRecalculator<MarkerNAD, SampleNAD> {

    /**
     * Only getColorSchemes reads these fields. Calls are matched with equals, so each code must be
     * exactly the string that appears in the data.
     */
    private final String ref;
    private final String snp;
    private final String het;
    private final String missing;

    /**
     * The three strings passed up are an id, a display name and a comma-separated list of names
     * with * wildcards. The two maps after them hold the marker-level and the sample-level
     * recalculators, keyed by column name.
     */
    public DartSnpOneRowRecalculator(String ref, String snp, String het, String missing) {
        super("snp",
                "DArT One Row SNP",
                "Report_*_SNP_mapping_*, SEQ_SNPs_0_Target_1Row, SEQ_SNPs_0_Extract_1Row",
                new HashMap<String, MetaDataRecalculator<String, MarkerNAD, ?>>() {
					private static final long serialVersixonUID = 1L;

					{
                        // The denominator here is every filtered call, missing ones included; e.g.
                        // with ref "0", snp "1", het "2" and missing "-", the calls 0,0,1,2,- give
                        // 4/5 = 0.8.
                        put("callrate", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return (float) Recalculator.averageOf(filteredCallValues.stream(), e -> !e.equals(missing));
                            }
                        });
                        // Het plus homozygous-ref fraction; with the calls above this is 0.25 +
                        // 0.5 = 0.75.
                        put("oneratioref", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return calcOneRatioRef(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                        put("oneratiosnp", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return calcOneRatioSnp(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                        // The missing call is dropped before averaging, so 0,0,1,2,- gives 2/4 =
                        // 0.5 here, while freqhomsnp and freqhets each give 1/4.
                        put("freqhomref", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return getFreqRef(filteredCallValues, ref, snp, het, missing);

                            }
                        });
                        put("freqhomsnp", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return getFreqSnp(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                        put("freqhets", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return getFreqHet(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                        // With the calls above oneratioref is 0.75, so this gives 1 - (0.5625 +
                        // 0.0625) = 0.375.
                        put("picref", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return calcPicRef(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                        // With the calls above oneratiosnp is 0.5, the point where PIC reaches its
                        // highest value of 0.5.
                        put("picsnp", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return calcPicSnp(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                        // A plain mean of the two PIC values; with the calls above (0.375 + 0.5) /
                        // 2 = 0.4375.
                        put("avgpic", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return (calcPicRef(filteredCallValues, ref, snp, het, missing) + calcPicSnp(filteredCallValues, ref, snp, het, missing)) / 2;
                            }
                        });
                        // Het fraction minus the smaller homozygous fraction, so the result can be
                        // negative; with the calls above 0.25 - min(0.5, 0.25) = 0.
                        put("freqhetsminusfreqminhom", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return getFreqHet(filteredCallValues, ref, snp, het, missing)
                                        - Math.min(getFreqRef(filteredCallValues, ref, snp, het, missing), getFreqSnp(filteredCallValues, ref, snp, het, missing));
                            }
                        });
                        // Yields NaN when every filtered call is missing; see getMAF.
                        put("MAF", new FloatMetaDataRecalculator<MarkerNAD>() {

                            @Override
                            public Float getRecalculated(MarkerNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return getMAF(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                    }
                },
                new HashMap<String, MetaDataRecalculator<String, SampleNAD, ?>>() {
                    private static final long serialVersionUID = 1L;

                    {

                        // Same rule as the marker call rate, with missing calls kept in the
                        // denominator, applied to the sample's filtered calls.
                        put("callrate", new FloatMetaDataRecalculator<SampleNAD>() {

                            @Override
                            public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return (float) Recalculator.averageOf(filteredCallValues.stream(), e -> !e.equals(missing));
                            }}
                            );

                        // Sum of the homozygous-ref and homozygous-snp fractions over non-missing
                        // calls; 0,0,1,2,- gives 0.5 + 0.25 = 0.75, and het or unrecognised codes
                        // pull it down.
                        put("freqhom", new FloatMetaDataRecalculator<SampleNAD>() {

                            @Override
                            public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();

                                return (float) getFreqRef(filteredCallValues, ref, snp, het, missing) + (float) getFreqSnp(filteredCallValues, ref, snp, het, missing);
                            }}
                            );
                        put("freqhets", new FloatMetaDataRecalculator<SampleNAD>() {

                            @Override
                            public Float getRecalculated(SampleNAD arrayData, Float origionalValue) {
                                List<String> filteredCallValues = arrayData.getFilteredCallValues();
                                return (float) getFreqHet(filteredCallValues, ref, snp, het, missing);
                            }
                        });
                    }
                });
        // Assigned after super(...); the recalculators above use the constructor's arguments.
        this.ref = ref;
        this.snp = snp;
        this.het = het;
        this.missing = missing;
    }

    /**
     * 1 - (p² + (1-p)²) equals 2p(1-p) for p = oneratiosnp, so it runs from 0 at p = 0 or 1 up to
     * 0.5 at p = 0.5; the calls 0,0,1,2 give p = 0.5 and a result of 0.5.
     */
    public static float calcPicSnp(List<String> filteredCallValues, String ref, String snp, String het, String missing) {
        float oneRatioSnp = calcOneRatioSnp(filteredCallValues, ref, snp, het, missing);
        float zeroRatioSnp = 1 - oneRatioSnp;
        float picsnp = (float) (1 - ((oneRatioSnp * oneRatioSnp) + (zeroRatioSnp * zeroRatioSnp)));
        return picsnp;

    }

    /**
     * The same formula applied to oneratioref. A het adds to both ratios, so when hets are present
     * the two ratios do not sum to 1, and picref and picsnp generally differ.
     */
    public static float calcPicRef(List<String> filteredCallValues, String ref, String snp, String het, String missing) {
        float oneRatioRef = calcOneRatioRef(filteredCallValues, ref, snp, het, missing);
        float zeroRatioRef = 1 - oneRatioRef;
        float picref = (float) (1 - ((oneRatioRef * oneRatioRef) + (zeroRatioRef * zeroRatioRef)));
        return picref;

    }

    /**
     * Fraction of called samples carrying the reference allele, homozygous or het. Example with 10
     * called samples (5 ref, 3 snp, 2 het): 0.5 + 0.2 = 0.7.
     */
    public static float calcOneRatioRef(List<String> filteredCallValues, String ref, String snp, String het, String missing) {
        return (float) (getFreqHet(filteredCallValues, ref, snp, het, missing) + getFreqRef(filteredCallValues, ref, snp, het, missing));
    }

    /**
     * Het plus homozygous-snp fraction; e.g. 0,0,1,2 gives 0.25 + 0.25 = 0.5.
     */
    public static float calcOneRatioSnp(List<String> filteredCallValues, String ref, String snp, String het, String missing) {
        return (float) (getFreqHet(filteredCallValues, ref, snp, het, missing) + getFreqSnp(filteredCallValues, ref, snp, het, missing));
    }

    /**
     * Only snp and missing affect the result. The denominator is the number of non-missing calls,
     * because removeMiss drops the missing ones before averaging.
     */
    public static float getFreqSnp(List<String> filteredCallValues, String ref, String snp, String het, String missing) {
        Predicate<? super String> mSnp = e -> e.equals(snp);
        float freqSnp = Recalculator.averageOf(removeMiss(filteredCallValues, missing), v -> mSnp.test(v));
        return freqSnp;
    }

    /**
     * Only het and missing are used. Each helper gets a fresh stream from removeMiss, because a
     * Stream can be consumed only once.
     */
    public static float getFreqHet(List<String> filteredCallValues, String ref, String snp, String het, String missing) {
        Predicate<String> mHet = e -> e.equals(het);

        return Recalculator.averageOf(removeMiss(filteredCallValues, missing), v -> mHet.test(v));
    }

    // Reference allele frequency (a het counts as half), folded to the minor allele.
    public static float getMAF(List<String> filteredCallValues, String ref, String snp, String het, String missing) {

        // Each non-missing call scores 1 if it is ref, 0.5 if het and 0 otherwise, so snp and
        // unrecognised codes score the same; 0,0,1,2 averages 2.5/4 = 0.625.
        Stream<String> removeMiss = removeMiss(filteredCallValues, missing);
        OptionalDouble average = removeMiss.mapToDouble(e ->

        e.equals(het) ?
                .5
                : (e.equals(ref) ?
                        1d : 0d)).average();

        // The average is absent when the list is empty or every call is missing, and NaN is
        // returned in that case. Otherwise the value is folded to at most 0.5, e.g. 0.625 becomes
        // 0.375.
        if (average.isPresent()) {
            float v = (float) average.getAsDouble();
            return v > .5 ? 1 - v : v;
        } else
            return Float.NaN;

    }

    /**
     * Builds a new lazy, single-use stream on each call, which is why every frequency helper calls
     * it separately instead of sharing one stream.
     */
    public static Stream<String> removeMiss(List<String> filteredCallValues, String missing) {
        return filteredCallValues.stream()
                .filter(e -> !e.equals(missing));
    }

    /**
     * Only ref and missing are used. Hets count toward neither this nor getFreqSnp, so the two sum
     * to less than 1 when hets are present.
     */
    public static float getFreqRef(List<String> filteredCallValues, String ref, String snp, String het, String missing) {
        Predicate<? super String> mRef = e -> e.equals(ref);

        float freqRef = Recalculator.averageOf(removeMiss(filteredCallValues, missing), v -> mRef.test(v));
        return freqRef;
    }

    @Override
    public List<ColoringScheme<MarkerNAD, SampleNAD>> getColorSchemes(MarkerData<MarkerNAD, SampleNAD> markerData) {
        // Builds a new list on each call holding one MappedColorScheme made from the four codes
        // stored in the fields.
        List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes = new ArrayList<>();
        coloringSchemes.add(new MappedColorScheme<>(markerData, ref, snp, het, missing));
        return coloringSchemes;
    }

    @Override
    public boolean isMonomorphEnabledByDefault() {
        return true;
    }

}
