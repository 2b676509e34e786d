/*
 * Stands in for a categorical column that holds no values: arrays are empty rather than null,
 * counts are zero, statistics are NaN, and the type is fixed as STRING and non-numeric.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.Statistic;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

public class CategoricalMetaDataPlaceholder extends MetaDataPlaceholder {

	/**
	 * Only the index and name are stored; the overrides below return constants instead of reading
	 * base-class fields.
	 */
	public CategoricalMetaDataPlaceholder(int mmdIndex, MetaDataName mmd) {
		super(mmdIndex, mmd);
	}

	@Override
	public int getValueCount() {
		return 0;
	}

	@Override
	public String[] getStringValues() {
		return new String[0];
	}

	@Override
	public String getStringValue(int rowIndex) {
		return "";
	}

	@Override
	public float[] getFloatValues() {
		return new float[0];
	}

	@Override
	public float getFloatValue(int rowIndex) {
		return Float.NaN;
	}

	/**
	 * These return boxed Float.NaN, not the null that MetaData uses for a missing statistic;
	 * getMinimum is not overridden, so it still returns the base field, which stays null here.
	 */
	@Override
	public Float getMaximum() {
		return Float.NaN;
	}

	@Override
	public Float getMedian() {
		return Float.NaN;
	}

	@Override
	public int getUniqueValueCount() {
		return 0;
	}

	@Override
	public Float getQuartile1() {
		return Float.NaN;
	}

	@Override
	public Float getMean() {
		return Float.NaN;
	}

	@Override
	public Float getQuartile3() {
		return Float.NaN;
	}

	@Override
	public Float getVariance() {
		return Float.NaN;
	}

	@Override
	public Float getStandardDeviation() {
		return Float.NaN;
	}

	@Override
	public Float getStandardError() {
		return Float.NaN;
	}

	@Override
	public Float getStatistic(Statistic s) {
		return Float.NaN;
	}

	@Override
	public DataType getDataType() {
		return DataType.STRING;
	}

	@Override
	public boolean isNumeric() {
		return false;
	}

	@Override
	public boolean isLong() {
		return false;
	}

	@Override
	public String getMinimumStringValue() {
		// Yields the text "NaN", not the "<no value>" that MetaData prints for a missing bound.
		return Float.toString(Float.NaN);
	}

	@Override
	public String getMaximumStringValue() {
		return Float.toString(Float.NaN);
	}

}
