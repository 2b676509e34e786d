/*
 * Holds a read-only view of integer values keyed by label and, once in the constructor, derives
 * the sorted distinct non-null values, their minimum and maximum, and a grouping of labels by
 * value. The query methods only read these precomputed results. getDomainRange and getValueMinMax
 * return the same pair, and formatting goes through an optional formatter.
 */
package net.privozo.heatmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class IntegerValueModel<L> implements ValueModel<L, Integer> {

    private final List<Integer> uniqueCellValues;
    private final Map<L, Integer> valueByContent;

    private final Integer minValue;
    private final Integer maxValue;

    /**
     * Filled only by the constructor. A null value is kept as its own group under the null key, so
     * getContentsForValue(null) returns the labels whose value is null.
     */
    private Map<Integer, List<L>> contentsByValue = new HashMap<>();

    private final Function<Integer, String> formatter;

    public IntegerValueModel(Map<L, Integer> valueByContent) {
        this(valueByContent, null);
    }

    /**
     * A null formatter makes getFormattedValueFor fall back to toString.
     */
    public IntegerValueModel(Map<L, Integer> valueByContent, Function<Integer, String> formatter) {
        this.formatter = formatter;

        this.valueByContent = Collections.unmodifiableMap(valueByContent);

        // With no entries there is nothing to derive the bounds or the unique list from, and
        // contentsByValue stays empty.
        if (this.valueByContent.isEmpty()) {

            this.minValue = null;
            this.maxValue = null;
            this.uniqueCellValues = Collections.emptyList();

        } else {

            // group the contents by their value
            contentsByValue.clear();
            // For example, {a=3, b=1, c=3, d=null} gives 3 to [a, c], 1 to [b] and null to [d];
            // order within a list follows keySet iteration.
            for (L content : this.valueByContent.keySet()) {
                Integer value = this.valueByContent.get(content);
                List<L> resultList = contentsByValue.get(value);
                if (resultList == null) {
                    resultList = new ArrayList<>();
                    contentsByValue.put(value, resultList);
                }
                resultList.add(content);
            }

            // Nulls are dropped here, so the same example yields the sorted list [1, 3], min 1,
            // max 3 and a unique count of 2.
            Set<Integer> uniqueCellValuesSet =
                this.valueByContent.values().stream().filter(i -> i != null).collect(Collectors.toSet());

            List<Integer> uniqueCellValuesList = new ArrayList<>(uniqueCellValuesSet);
            Collections.sort(uniqueCellValuesList);
            this.uniqueCellValues = Collections.unmodifiableList(uniqueCellValuesList);

            // all values may be null, leaving no range
            minValue = uniqueCellValues.isEmpty() ? null : uniqueCellValues.get(0);
            maxValue = uniqueCellValues.isEmpty() ? null : uniqueCellValues.get(uniqueCellValues.size() - 1);
        }
    }

    @Override
    public Integer[] getDomainRange() {
        // A new array is built on each call, so callers cannot alter the stored bounds; both
        // elements are null when no value is non-null.
        return new Integer[]{minValue, maxValue};
    }

    @Override
    public Map<L, Integer> getValueByContent() {
        return valueByContent;
    }

    @Override
    public Integer getValueForContent(L label) {
        return label == null ? null : valueByContent.get(label);
    }

    /**
     * @return the value minimum and maximum
     */
    @Override
    public Integer[] getValueMinMax() {
        return new Integer[]{minValue, maxValue};
    }

    /**
     * @return the number of unique non-null cell values
     */
    @Override
    public int getUniqueCellValueCount() {
        return uniqueCellValues.size();
    }

    @Override
    public List<Integer> getUniqueCellValues() {
        return uniqueCellValues;
    }

    @Override
    public List<L> getContentsForValue(Integer value) {
        List<L> resultList = contentsByValue.get(value);
        if (resultList != null) {
            return Collections.unmodifiableList(resultList);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String getFormattedValueFor(Number domainValue) {
        if (domainValue == null) {
            return "";
        } else {
            if (formatter == null) {
                return domainValue.toString();
            } else {
                // A fractional input is truncated by intValue, so 2.7 reaches the formatter as 2,
                // while without a formatter it prints as 2.7.
                return formatter.apply(domainValue.intValue());
            }
        }
    }

}
