package com.evlarix.kdxplore.dartviewer;

/**
 * A closed range of values from min to max.
 */
public class Range<T> {

    public final T min;

    public final T max;

    /**
     * Bounds are kept as given; the order of min and max is not checked.
     */
    public Range(T min, T max) {
        this.min = min;
        this.max = max;
    }
}
