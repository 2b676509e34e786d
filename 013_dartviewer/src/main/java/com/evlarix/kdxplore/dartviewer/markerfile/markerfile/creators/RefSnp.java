/*
 * Pairs a ref value and a SNP value of one type in final fields, so one call can return both count
 * arrays together.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

public class RefSnp<T> {

    private final T ref;

    private final T snp;

    public RefSnp(T ref, T snp) {

        this.ref = ref;
        this.snp = snp;
    }

    public T getRef() {

        return ref;
    }

    public T getSnp() {

        return snp;
    }

    public static <T> RefSnp<T> of(T ref, T snp) {

        return new RefSnp<T>(ref, snp);
    }

}
