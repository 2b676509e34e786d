package net.privozo.heatmap;

import java.util.List;
import java.util.Map;

/**
 * Values keyed by cell content, with the range and distinct values derived from them.
 */
public interface ValueModel<L, T extends Number> {

    /**
     * Returns two elements, the lower then upper bound; both may be null when there are no values.
     */
    T[] getDomainRange();

    Map<L, T> getValueByContent();

    T getValueForContent(L label);

    /**
     * @return the value minimum and maximum
     */
    T[] getValueMinMax();

    /**
     * @return the number of unique cell values
     */
    int getUniqueCellValueCount();

    List<T> getUniqueCellValues();

    String getFormattedValueFor(Number domainValue);

    /**
     * Get the contents (the keys of this map, effectively) for the given value.
     * Note: this will always be an unmodifiable list, so you should not change it.
     *
     * @param value the value (search key) to use
     * @return the list of contents
     */
    List<L> getContentsForValue(T value);

}
