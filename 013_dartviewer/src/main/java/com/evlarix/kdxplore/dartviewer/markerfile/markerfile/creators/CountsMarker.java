/*
 * Holds one marker's paired calls, one per sample. Each call is written as a reference count, a
 * slash, then a SNP count, such as "12/3", and is parsed into a two-element long array. The
 * constructor parses without checking, and getInvalidValues applies the format rules separately.
 * getRef and getSnp take one side out of a single call string, and the genotype lists split the
 * stored pairs back into reference and SNP columns.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongUnaryOperator;
import java.util.stream.Collectors;

public class CountsMarker {

    private static final int SNP_IDX = 1;
    private static final int REF_IDX = 0;
    private static final String SPLIT_TOKEN = "/";
    private static final String MISSING_CHAR = "-";
    /**
     * The whole missing call, "-/-", which getRef and getSnp map to "-".
     */
    private static final String MISSING = MISSING_CHAR+ SPLIT_TOKEN +MISSING_CHAR;
    private List<long[]> values;

    public CountsMarker(List<String> values) {
        this.values = values.stream().map(e -> {
            String[] split = e.split(SPLIT_TOKEN);
            // A value with no slash throws ArrayIndexOutOfBoundsException, and a non-numeric part
            // throws NumberFormatException.
            return new long[]{Long.parseLong(split[0]), Long.parseLong(split[1])};
        }).collect(Collectors.toList());
    }

    /**
     * Mixes reference and SNP counts into one set. For example, 12/3 and 3/0 give {0, 3, 12}.
     */
    public Set<Long> getValueSet() {
        Set<Long> set = new HashSet<>();
        for (long[] longArr : this.values) {
            set.add(longArr[0]);
            set.add(longArr[1]);
        }
        return set;
    }

    public int getCount() {
        return this.values.size();
    }

    public String getValue(int sampleIdx) {
        long ref = this.values.get(sampleIdx)[0];
        long snp = this.values.get(sampleIdx)[1];
        return format(ref, snp);
    }

    public static String format(long ref, long snp) {
        return ref+ SPLIT_TOKEN +snp;
    }

    public long[] get(int sampleIdx) {
        return this.values.get(sampleIdx);
    }

    public int calcPackedMissing(IndexFilter sampleIndexsToOutput, LongUnaryOperator longUnaryOperator) {
        return
        (int) sampleIndexsToOutput.getFilteredIndexies().stream()
                .filter(i -> {
                    long[] ls = values.get(i);
                    // A sample is missing only when both counts are zero, so 0/5 counts as
                    // present.
                    return ls[0] == 0 && ls[1] == 0;
                }).count();
    }

    public static Set<String> getInvalidValues(Collection<String> values) {
        Set<String> invalid = new HashSet<>();
        for (String v : values) {
            // String.split drops trailing empty parts, so "5/" gives one part and is rejected, as
            // are "5" and "1/2/3". Values such as "-1/2" and "a/2" fail the sign and number
            // checks.
            String[] split = v.split(SPLIT_TOKEN);
            if (split.length ==2) {
                try {
                    long refLong = Long.parseLong(split[0]);
                    long snpLong = Long.parseLong(split[1]);
                    if (refLong < 0 || snpLong <0) {
                        invalid.add(v);
                    }
                } catch (NumberFormatException e) {
                    invalid.add(v);
                }
            } else {
                invalid.add(v);
            }
        }
        return invalid;
    }

    public static String getRef(String oneRowValue) throws InvalidMarkerException {
        // The missing call is returned before parsing, since "-" is not a number.
        if (oneRowValue.equals(MISSING)) return MISSING_CHAR;
        String[] split = oneRowValue.split(SPLIT_TOKEN);
        try {
            String s = split[REF_IDX];
            Long.parseLong(s); // only to test that it is a number
            return s;
        } catch (Exception e) {
            throw new InvalidMarkerException(oneRowValue);
        }
    }

    public static String getSnp(String oneRowValue) throws InvalidMarkerException {
        if (oneRowValue.equals(MISSING)) return MISSING_CHAR;
        String[] split = oneRowValue.split(SPLIT_TOKEN);
        try {
            String s = split[SNP_IDX];
            Long.parseLong(s); // only to test that it is a number
            return s;
        } catch (Exception e) {
            throw new InvalidMarkerException(oneRowValue);
        }
    }

    public List<String> getRefGenotypes() {
        // Gives one reference count per sample in stored order. For example, 12/3 and 0/4 give
        // "12", "0".
        return values.stream().map(e->Long.toString(e[REF_IDX])).collect(Collectors.toList());
    }

    public List<String> getSnpGenotypes() {
        return values.stream().map(e->Long.toString(e[SNP_IDX])).collect(Collectors.toList());
    }

}
