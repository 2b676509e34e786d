/*
 * Holds one metadata column: its index and name and, after setValues, the raw strings, a detected
 * data type, a float copy for numeric data and summary statistics. setValues is the only method
 * that fills the derived state, so until it runs the getters return null, zero or the STRING
 * default. The static median and quartile helpers expect lists already sorted in ascending order.
 * Hashing and ordering rest on the name, while equals also compares the index.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.Statistic;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MetaData implements Comparable<MetaData> {
	
	/**
	 * Only unsigned digit strings count as LONG, so "-3" or "+3" is classed as FLOAT.
	 */
	private static final Pattern longPattern = Pattern.compile("^\\d+$");
	
	public final int mmdIndex;
	
	private MetaDataName mmdName;
	private DataType dataType = DataType.STRING;
	
	private int valueCount;
	private float[] floatValues;
	private String[] stringValues;

	private int uniqueValueCount;
	private Float minimum;
	private Float maximum;
	private Float median;
	private Float quartile1;
	private Float meanValue;
	private Float quartile3;
	private Float variance;
	private Float stddev;
	private Float stderr;

	private boolean allValuesAreInteger;

	public MetaData(int mmdIndex, MetaDataName mmd) {
		this.mmdIndex = mmdIndex;
		this.mmdName = mmd;
	}
	
	public boolean getAllValuesAreInteger() {
		return allValuesAreInteger;
	}

	public MetaDataName getMetaDataName() {
		return mmdName;
	}

	@Override
	public String toString() {
		return mmdName.getDisplayedName() + "( " + (isNumeric() ? "Numeric" : "Categorical") + " )";
	}

	public void setValues(List<String> list) {
		// valueCount counts every entry, blanks and duplicates included, while uniqueValueCount
		// counts distinct strings: ["a","a",""] gives 3 and 2.
		valueCount = list.size();
		// An empty list sets only the count, the type and an empty string array.
		if (list.isEmpty()) {
			dataType = DataType.STRING;
			stringValues = new String[0];
		}
		else {
			uniqueValueCount = new HashSet<>(list).size();

			stringValues = list.toArray(new String[list.size()]);
			try {
				// Types are tried from strictest to loosest. An all-blank column stays STRING,
				// blanks are allowed in LONG and FLOAT, and FLOAT also accepts "NA" and "NaN" in
				// any case. So ["1","","2"] is LONG and ["1.5","NA"] is FLOAT.
				if (list.stream().allMatch(e -> e.isEmpty())) {
					dataType = DataType.STRING;
				}
				else if (list.stream().allMatch(e -> (e.isEmpty()) ? true : longPattern.matcher(e).matches() )) {
					dataType = DataType.LONG;
				}
				else if (list.stream().allMatch(e -> {
					if (e.isEmpty()) return true;
					if ("NA".equalsIgnoreCase(e) || "Nan".equalsIgnoreCase(e)) return true;
					try {
						Float.parseFloat(e);
						return true;
					} catch (NumberFormatException ignore) {
						return false;
					}
				})) {
					dataType = DataType.FLOAT;
				}
				else {
					dataType = DataType.STRING;
				}
				
				// Every row gets a float slot, so floatValues lines up with stringValues by index;
				// entries that do not parse, such as "" or "NA", stay NaN.
				if (dataType.isNumeric()) {
					List<Float> floatList = new ArrayList<>(list.size());
					floatValues = new float[list.size()];
					for (int i = 0; i < list.size(); ++i) floatValues[i] = Float.NaN;
						
					
					double sum = 0;
					int index = -1;
					for (String v : list) {
						float d;
						try {
							d = Float.parseFloat(v);
							// floatList holds only values that parse; a parsed NaN is added here
							// but left out of the sum and filtered out after sorting.
							floatList.add(d);
							if (! Float.isNaN(d)) {
								sum += d;
							}
						}
						catch (NumberFormatException e) {
							d = Float.NaN;
						}
						floatValues[++index] = d;
					}
							
					// Sorting first lets the minimum, maximum, median and quartiles be read by
					// position; Float ordering puts NaN last, and the filter then drops it.
					Collections.sort(floatList);
					
					// Remove the NaNs
					floatList = floatList.stream().filter(e -> ! e.isNaN()).collect(Collectors.toList());
					
					if (floatList.isEmpty()) {
						minimum = null;
						maximum = null;
					}
					else {
						minimum = floatList.get(0);
						maximum = floatList.get(floatList.size()-1);
					}
					
					// With one value, that value is the mean, median, minimum and maximum, and the
					// spread statistics stay null because they need at least two values.
					int nValues = floatList.size();
					switch (nValues) {
					case 0:
						quartile1 = null;
						quartile3 = null;
						meanValue = null;
						median = null;
						minimum = null;
						maximum = null;
						variance = null;
						stddev = null;
						stderr = null;
						break;
					case 1:
						quartile1 = null;
						quartile3 = null;
						meanValue = floatList.get(0);
						minimum = meanValue;
						maximum = meanValue;
						median = meanValue;
						variance = null;
						stddev = null;
						stderr = null;
						break;
					default:
						quartile1 = calculateQ1(floatList);
						median = calculateMedian(floatList);
						quartile3 = calculateQ3(floatList);
						// The mean divides the sum of the non-NaN values by their count, and the
						// variance divides by n-1. For 2 and 4: the mean is 3, the squared
						// deviations sum to 2, the variance is 2, the stddev is about 1.414 and
						// the stderr is 1.414/sqrt(2) = 1.
						meanValue = (float) (sum/floatList.size());
						
						double s2 = 0;
						for (Float v : floatList) {
							s2 += (v-meanValue) * (v-meanValue);
						}
						variance = (float) (s2/(floatList.size()-1));
						stddev = (float) Math.sqrt(variance);
						stderr = (float) (stddev/Math.sqrt(floatList.size()));

						break;
					}
				}
			}
			catch (NumberFormatException e) {
				dataType = DataType.STRING;
			}
		}
	}
	
	/**
	 * For an odd count, the middle element is included in the lower half: [1,2,3,4,5] uses indexes
	 * 0..2, giving Q1 = 2. For an even count the lower half is 0..count/2-1, so [1,2,3,4] gives
	 * 1.5. An empty list gives NaN.
	 */
	public static Float calculateQ1(List<Float> values) {
		float result = Float.NaN;
		
		int count = values.size();
		if (count > 0) {

			if ( count % 2 == 1) {
				if (count > 1) {
					// odd and > 1.
					result = calculateMedian(values, 0, count / 2);
				} else {
					// odd and just one.
					result = calculateMedian(values, 0, 0);
				}
			} else {
				// even
				result = calculateMedian(values, 0, (count / 2) - 1);
			}
		}
		return result;
	}

	/**
	 * Mirrors calculateQ1: the upper half starts at count/2, so [1,2,3,4,5] gives Q3 = 4 and
	 * [1,2,3,4] gives 3.5.
	 */
	public static float calculateQ3(List<Float> values) {
		float result = Float.NaN;
		
		int count = values.size();
		if (count > 0) {

			if ( count % 2 == 1) {
				if (count > 1) {
					// odd and > 1.
					result = calculateMedian(values, count / 2, count-1);
				} else {
					// odd and just one.
					result = calculateMedian(values, 0, 0);
				}
			} else {
				// even
				result = calculateMedian(values, count / 2, count-1);
			}
		}
		return result;
	}

	/**
	 * end is inclusive, hence the +1 passed to subList.
	 */
	public static float calculateMedian(List<Float> values, int start, int end) {
		return calculateMedian(values.subList(start, end + 1));
	}

	/**
	 * Expects a sorted list. A null or empty list gives NaN, an odd count gives the middle item,
	 * and an even count gives the mean of the two middle items.
	 */
	public static float calculateMedian(List<Float> values) {
		float result = Float.NaN;
		
		if (values != null) {
			int count = values.size();
			if (count > 0) {
				if (count % 2 == 1) {
					if (count > 1) {
						// odd and > 1.
						Number value = values.get((count -1)  / 2);
						result = value.floatValue();
					}
					else {
						// odd and just one.
						Number value = values.get(0);
						result = value.floatValue();
					}
				} else {
					// even
					Number value1 = values.get((count / 2) - 1);
					Number value2 = values.get(count / 2);
					result = (value1.floatValue() + value2.floatValue())/2;
				}
			}
		}
		return result;
	}

	public int getValueCount() {
		return valueCount;
	}

	public String[] getStringValues() {
		return stringValues;
	}
	
	/**
	 * A negative or too-large index, or strings not yet set, gives null rather than an exception.
	 */
	public String getStringValue(int rowIndex) {
		if (rowIndex >= 0 && stringValues != null) {
			if (rowIndex >= stringValues.length) return null;
			return stringValues[rowIndex];
		}
		return null;
	}

	public float[] getFloatValues() {
		return floatValues;
	}

	/**
	 * floatValues is set only when the type is numeric, and the index is not checked here.
	 */
	public float getFloatValue(int rowIndex) {
		return floatValues[rowIndex];
	}

	public Float getMinimum() {
		return minimum;
	}

	public Float getMaximum() {
		return maximum;
	}

	public Float getMedian() {
		return median;
	}

	public int getUniqueValueCount() {
		return uniqueValueCount;
	}

	public Float getQuartile1() {
		return quartile1;
	}

	public Float getMean() {
		return meanValue;
	}

	public Float getQuartile3() {
		return quartile3;
	}

	public Float getVariance() {
		return variance;
	}

	public Float getStandardDeviation() {
		return stddev;
	}

	public Float getStandardError() {
		return stderr;
	}
	
	/**
	 * Any constant not listed here gives null.
	 */
	public Float getStatistic(Statistic s) {
		switch (s) {
		case MAXIMUM:
			return maximum;
		case MEAN:
			return meanValue;
		case MINIMUM:
			return minimum;
		case QUARTILE_1:
			return quartile1;
		case MEDIAN:
			return median;
		case QUARTILE_3:
			return quartile3;
		case STDDEV:
			return stddev;
		case STDERR:
			return stderr;
		case VARIANCE:
			return variance;
		default:
			break;
		}
		return null;
	}

	public DataType getDataType() {
		return dataType;
	}
	
	// Sort via MetaDataName 
	@Override
	public int compareTo(MetaData o) {
		return this.mmdName.compareTo(o.mmdName);
	}

	public boolean isNumeric() {
		return dataType.isNumeric();
	}
	
	public boolean isLong() {
		return DataType.LONG == dataType;
	}

	public String getMinimumStringValue() {
		return asStringValue(getMinimum());
	}

	public String getMaximumStringValue() {
		return asStringValue(getMaximum());
	}

	/**
	 * null prints "<no value>". LONG columns drop the fraction through intValue, so 42.0 gives
	 * "42"; other types use six decimals, so 3.5 gives "3.500000".
	 */
	private String asStringValue(Float f) {
		String svmin;
		if (f == null) {
			svmin = "<no value>";
		}
		else {
			if (isLong()) {
				svmin = Integer.toString(f.intValue());
			}
			else {
				svmin = String.format("%.6f", f);
			}
		}
		return svmin;
	}

	@Override
	public int hashCode() {
		// Hashes the name only, which stays consistent with equals because equal objects share a
		// name.
		return mmdName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MetaData) {
			return ((MetaData)obj).mmdName.equals(mmdName) && ((MetaData)obj).mmdIndex == mmdIndex;
		}
		return false;
	}

	/**
	 * Renames through the MetaDataName object itself, so anything else holding that same object
	 * sees the new display name too.
	 */
	public void setMetaDataName(String to) {
		mmdName.setDisplayedName(to);
	}

}
