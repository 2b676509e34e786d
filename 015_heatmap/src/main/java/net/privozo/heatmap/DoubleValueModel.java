package net.privozo.heatmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Concrete implementation of ValueModel that enforces use of {@code Double}s as the
 * values in the value model. Values in this model must be {@code null} or finite.
 */
public class DoubleValueModel<L> implements ValueModel<L, Double> {
	
	//===== INSTANCE FIELDS =====

	private final List<Double> uniqueCellValues;
	/**
	 * An unmodifiable view of the caller's map, not a copy: later changes to that map show here
	 * but leave the min, max and unique values already worked out.
	 */
	private final Map<L, Double> valueByContent;
	/**
	 * Null values are grouped under a null key, which HashMap allows, so getContentsForValue(null)
	 * returns the contents that have no value.
	 */
	private final Map<Double, List<L>> contentsByValue = new HashMap<>();
	private final Double minValue;
	private final Double maxValue;
	private Function<Double, String> formatter;
	
	//===== CONSTRUCTORS =====

	/**
	 * Constructs a {@code DoubleValueModel} based on the model passed to it.
	 * @param valueByContent the map containing the values to model
	 */
	public DoubleValueModel(Map<L, Double> valueByContent) {
		this(valueByContent, null);
	}

	/**
	 * Constructs a {@code DoubleValueModel} based on the model passed to it.
	 * @param valueByContent the map containing the values to model
	 * @param formatter formatter for presenting values
	 */
	public DoubleValueModel(Map<L, Double> valueByContent, Function<Double, String> formatter) {
		super();
		
		this.formatter = formatter;
		this.valueByContent = Collections.unmodifiableMap(valueByContent);
		
		if (this.valueByContent.isEmpty()) {
			// An empty input leaves no range: both ends of the domain are null.
			this.minValue = this.maxValue = null;
			this.uniqueCellValues = Collections.emptyList();
			
		} else {
			this.contentsByValue.clear();
			for (L l : this.valueByContent.keySet()) {
				Double d = this.valueByContent.get(l);
				List<L> ls = this.contentsByValue.get(d);
				if (ls == null) {
					ls = new ArrayList<>();
					this.contentsByValue.put(d, ls);
				}
				ls.add(l);
			}
			
			// Nulls and duplicates are dropped, so {a=1.0, b=1.0, c=null} gives [1.0] and the
			// count is 1.
			List<Double> list = this.valueByContent.values().stream()
					.filter(v -> v != null)
					.distinct()
					.collect(Collectors.toList());
			// Sorting in ascending order puts the minimum first and the maximum last, which the
			// two lines below rely on.
			Collections.sort(list);
			uniqueCellValues = Collections.unmodifiableList(list);
			// all values may be null, leaving no range
			minValue = uniqueCellValues.isEmpty() ? null : uniqueCellValues.get(0);
			maxValue = uniqueCellValues.isEmpty() ? null : uniqueCellValues.get(uniqueCellValues.size() - 1);
		}
	}
	
	//===== INSTANCE METHODS =====

	/**
	 * @see ValueModel#getDomainRange()
	 */
	@Override
	public Double[] getDomainRange() {
		// Returns the same pair as getValueMinMax; either element may be null when there are no
		// non-null values.
		return new Double[] { minValue, maxValue };
	}

	/**
	 * @see ValueModel#getValueByContent()
	 */
	@Override
	public Map<L, Double> getValueByContent() {
		return this.valueByContent;
	}

	/**
	 * @see ValueModel#getValueForContent(Object)
	 */
	@Override
	public Double getValueForContent(L content) {
		return content == null ? null : valueByContent.get(content);
	}
	
	/**
	 * @see ValueModel#getValueMinMax()
	 */
	@Override
	public Double[] getValueMinMax() {
		return new Double[] { minValue, maxValue };
	}

	/**
	 * @see net.privozo.heatmap.ValueModel#getUniqueCellValueCount()
	 */
	@Override
	public int getUniqueCellValueCount() {
		return this.uniqueCellValues.size();
	}
	
	/**
	 * @see net.privozo.heatmap.ValueModel#getUniqueCellValues()
	 */
	@Override
	public List<Double> getUniqueCellValues() {
		return uniqueCellValues;
	}
	
	/**
	 * @see net.privozo.heatmap.ValueModel#getContentsForValue(Double)
	 */
	@Override
	public List<L> getContentsForValue(Double value) {
		List<L> ls = contentsByValue.get(value);
		if (ls != null) {
			// The inner list is wrapped so that callers cannot change the grouping held by this
			// model.
			return Collections.unmodifiableList(ls);
		}
		return Collections.emptyList();
	}

	/**
	 * @see net.privozo.heatmap.ValueModel#getFormattedValueFor(Number)
	 */
	@Override
	public String getFormattedValueFor(Number value) {
		if (value == null) {
			// A null value is shown as an empty string rather than "null".
			return "";
		}
		if (formatter == null) {
			return value.toString();
		}
		// Any Number is widened to double before formatting, so the formatter always sees a
		// Double.
		return formatter.apply(value.doubleValue());
	}
}
