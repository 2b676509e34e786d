/*
 * Holds one column of metadata as strings and infers whether it is integer, floating point or
 * text. It then derives parallel float values and summary statistics, and builds ascending and
 * descending comparators over row indices. setValues does all of this and must be called before
 * the getters, statistics or comparators return anything useful. Statistics come from the sorted
 * non-NaN floats, with quartiles taken as the medians of the lower and upper halves. Identity and
 * ordering between instances are based on the metadata name.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.Statistic;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.datatables.util.MixedString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MetaData implements Comparable<MetaData> {
	
	/**
	 * Digits only with no sign, so a value such as "-3" cannot make a column LONG and is
	 * classified as FLOAT instead.
	 */
	private static final Pattern longPattern = Pattern.compile("^\\d+$");
	
    /** The index of this MetaData */
    public final int mmdIndex;
    private MetaDataName mmdName;

    private DataType dataType = DataType.STRING;
    private int valueCount;

    /**
     * Same length and order as stringValues; only filled for numeric columns, with NaN for entries
     * that do not parse, such as "" or "NA".
     */
    private float[] floatValues;
    private String[] stringValues;
    
    private int uniqueValueCount;

    /**
     * These statistic fields are null when a numeric column has no non-NaN value; variance,
     * stddev, stderr and the quartiles are also null for a single value.
     */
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

	private Comparator<Integer> ascComparator;

	private Comparator<Integer> descComparator;
    
    public MetaData(int mmdIndex, MetaDataName mmd)
    {
        this.mmdIndex = mmdIndex;
        this.mmdName = mmd;
    }
    
    public boolean getAllValuesAreInteger() {
    		return allValuesAreInteger;
    }
    
    /**
     * Catches digit strings the pattern accepts but that are too large for a long, for example a
     * 20-digit number, so they fall through to the FLOAT test.
     */
    private static boolean fitsLong(String v) {
    	try {
    		Long.parseLong(v);
    		return true;
    	} catch (NumberFormatException e) {
    		return false;
    	}
    }
    
    public MetaDataName getMetaDataName() {
        return mmdName;
    }
    
    @Override
    public String toString() {
    	return mmdName.getDisplayedName()+"( "+(isNumeric()?"Numeric":"Categorical")+" )";
    }
    
    /**
     * Classification order is: every value empty gives STRING, then every value a non-blank digit
     * string that fits in a long gives LONG, then every value empty, NA, NaN (case-insensitive) or
     * parseable as a float gives FLOAT, and anything else gives STRING.
     */
    public void setValues(List<String> values)
    {
        this.valueCount = values.size();
        
        if (values.isEmpty()) {
            dataType = DataType.STRING;
            stringValues = new String[0];
            
        } else {
            // set the unique values
            Set<String> uniqueSet = new HashSet<String>(values);
            uniqueValueCount = uniqueSet.size();

            // set the string values
            this.stringValues = values.toArray(new String[values.size()]);
            
            try {
                if (values.stream().allMatch(v -> v.isEmpty())) {
                    dataType = DataType.STRING;
                }
                else if (values.stream().allMatch(v -> v.trim().isEmpty() ? false : longPattern.matcher(v).matches() && fitsLong(v) )) {
                    dataType = DataType.LONG;
                    
                } else if (values.stream().allMatch(v -> {
                	if (v.isEmpty()) return true;
                	if ("NA".equalsIgnoreCase(v) || "Nan".equalsIgnoreCase(v)) return true;
                	try {
                		Float.parseFloat(v);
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
                
                // Set the float values
                if (dataType.isNumeric()) {
                	List<Float> listOfFloats = new ArrayList<Float>(values.size());
                	floatValues = new float[values.size()];
                	for (int i = 0; i < values.size(); i++) {
                		floatValues[i] = Float.NaN; // Default
                	}
                	
                	double sumvals = 0.0;
                	
                	int index = -1 ; // so ++index in loop is OK
                	// "NaN" parses to NaN and is added to the list but left out of the sum; "" and
                	// "NA" throw and become NaN without being listed.
                	for (String v : values) {
                		float thisOne;
                		try {
                			float floatValue = Float.parseFloat(v);
                			listOfFloats.add(floatValue);
                			
                			thisOne = floatValue;
                			
                			if (! Float.isNaN(thisOne)) {
                				sumvals += thisOne;
                			}
                		}
                		catch (NumberFormatException e) {
                			thisOne = Float.NaN;
                		}
                		floatValues[++index] = thisOne;
                	}

                	// Float.compareTo orders NaN after every number, so after sorting all NaN
                	// entries are at the tail and the filter leaves an ascending list of real
                	// values.
                	Collections.sort(listOfFloats);
                	// Since the default comparator sorts NaN *after* values it is now filtered out
                	listOfFloats = listOfFloats.stream().filter(v -> ! v.isNaN()).collect(Collectors.toList());
                	
                	if (listOfFloats.isEmpty()) {
                		minimum = maximum = null;
                	}
                	else {
	                    minimum = listOfFloats.get(0);
	                    maximum = listOfFloats.get(listOfFloats.size() - 1);
                	}                    
                    
                    switch(listOfFloats.size()) {
                    case 0:
                    		quartile1 = quartile3 = meanValue = median = minimum = maximum = variance = stddev = stderr = null;
                    		break;
                    
                    case 1:
                        quartile1 = quartile3 = null;
                        meanValue = listOfFloats.get(0);
                        minimum = maximum = median = meanValue;
                        variance = stddev = stderr = null;
                    	break;
                    	
                    default:
                        
                        // Example for [1,2,3,4,5]: Q1 is the median of [1,2,3], which is 2, the
                        // median is 3, and Q3 is the median of [3,4,5], which is 4; for [1,2,3,4]
                        // they are 1.5, 2.5 and 3.5.
                        quartile1 = calculateQ1(listOfFloats);
                        median = calculateMedian(listOfFloats);
                        quartile3 = calculateQ3(listOfFloats);
                        
                        // The sum excluded NaN and the divisor is the count of non-NaN values, so
                        // the mean covers real values only.
                        meanValue = (float) (sumvals / listOfFloats.size());
                        
                        // Example for [2,4]: the mean is 3 and the squared deviations sum to 2, so
                        // variance is 2/1 = 2, stddev is about 1.414 and stderr is 1.414/sqrt(2) =
                        // 1.
                        sumvals = 0.0;
                        for (Float v : listOfFloats) {
                        	sumvals += (v - meanValue) * (v - meanValue);
                        }
                        // N-1 since a sample from population N
                        variance = (float) ( sumvals / (listOfFloats.size() - 1) );
                        stddev = (float) Math.sqrt(variance);
                        stderr = (float) (stddev / Math.sqrt(listOfFloats.size()));
                    	break;
                    }
                }
            } catch (NumberFormatException e) {
                dataType = DataType.STRING;
            }
        }
        
        // The comparators take row indices, so callers can sort row order by this column without
        // moving the data.
        if (isLong()) {
        	// Sort by value
        	long[] longValues = Arrays.asList(stringValues).stream().mapToLong(s -> Long.parseLong(s)).toArray();
            ascComparator = new Comparator<Integer>() {
				@Override
				public int compare(Integer r1, Integer r2) {
					return Long.compare(longValues[r1], longValues[r2]);
				}
			};
            descComparator = new Comparator<Integer>() {
				@Override
				public int compare(Integer r1, Integer r2) {
					return Long.compare(longValues[r2], longValues[r1]);
				}
			};
        }
        else if (isNumeric()) {
            ascComparator = new Comparator<Integer>() {
				@Override
				public int compare(Integer r1, Integer r2) {
					// Falls back to plain row-index order if no float values exist.
					if (MetaData.this.floatValues == null) {
						return r1.compareTo(r2);
					}
					return GraphData.compareFloats(MetaData.this.floatValues[r1], MetaData.this.floatValues[r2]);
				}
			};
            descComparator = new  Comparator<Integer>() {
				@Override
				public int compare(Integer r1, Integer r2) {
					if (MetaData.this.floatValues == null) {
						return r2.compareTo(r1);
					}
					return GraphData.compareFloats(MetaData.this.floatValues[r2], MetaData.this.floatValues[r1]);
				}
			};
        }
        else {
        	// Compare the strings with MixedStrings
            ascComparator = new Comparator<Integer>() {
				@Override
				public int compare(Integer r1, Integer r2) {
					return new MixedString(MetaData.this.stringValues[r1]).compareTo(new MixedString(MetaData.this.stringValues[r2]));
				}
			};
            descComparator = new Comparator<Integer>() {
				@Override
				public int compare(Integer r1, Integer r2) {
					return new MixedString(MetaData.this.stringValues[r2]).compareTo(new MixedString(MetaData.this.stringValues[r1]));
				}
			};
        }
    }
    
    /**
     * Expects an ascending list; for odd N the middle element goes into the lower half, so N=3
     * [1,2,3] gives the median of [1,2], which is 1.5, and N=1 returns the single value.
     */
    public static Float calculateQ1(List<Float> list)
    {
        float result = Float.NaN;
        
        final int N = list.size();
        if (N > 0) {
            if (N % 2 == 1) {
                // N = odd
                if (N > 1) {
                    result = calculateMedian(list, 0, N / 2);
                } else {
                    result = calculateMedian(list, 0, 0);
                }
            } else {
                // N = even
                result = calculateMedian(list, 0, N / 2 - 1);
            }
        }
        return result;
    }

    /**
     * Mirror of calculateQ1 over the upper half, which also includes the middle element when N is
     * odd; returns NaN for an empty list.
     */
    public static float calculateQ3(List<Float> list)
    {
        float result = Float.NaN;
        
        int N = list.size();
        if (N > 0) {
            if (N % 2 == 1) {
                // N = odd
                if (N > 1) {
                    result = calculateMedian(list, N / 2, N - 1);
                } else {
                    result = calculateMedian(list, 0, 0);
                }
            } else {
                // N = even
                result = calculateMedian(list, N / 2, N - 1);
            }
        }
        return result;
    }

    /**
     * Both bounds are inclusive, hence end + 1 for subList.
     */
    public static float calculateMedian(List<Float> list, int start, int end)
    {
        return calculateMedian(list.subList(start, end + 1));
    }

    /**
     * Assumes ascending order; even N averages the two middle elements, for example [1,2,3,4]
     * gives (2+3)/2 = 2.5, while null or empty input returns NaN.
     */
    public static float calculateMedian(List<Float> list)
    {
        float result = Float.NaN;

        if (list != null) {
            final int N = list.size();
            if (N > 0) {
                if (N % 2 == 1) {
                    // N = odd
                    if (N > 1) {
                        Number objv = list.get( (N-1) / 2);
                        result = objv.floatValue();
                    } else {
                        Number objv = list.get(0);
                        result = objv.floatValue();
                    }
                } else {
                    // N = even
                    Number objv1 = list.get(N / 2 - 1);
                    Number objv2 = list.get(N / 2);
                    result = (objv1.floatValue() + objv2.floatValue()) / 2;
                }
            }
        }
        return result;
    }

    public int getValueCount()
    {
        return valueCount;
    }
    
    public String[] getStringValues()
    {
        return stringValues;
    }

    /**
     * Out-of-range indices return null instead of throwing.
     */
    public String getStringValue(int rowIndex)
    {
        String result;
        if (rowIndex >= 0 && stringValues!=null && rowIndex < stringValues.length) {
            result = stringValues[rowIndex];
        } else {
            result = null;
        }
        return result;
    }

    public float[] getFloatValues()
    {
        return floatValues;
    }

    /**
     * No bounds check; only meaningful after setValues has classified the column as numeric.
     */
    public float getFloatValue(int rowIndex)
    {
        return floatValues[rowIndex];
    }

    public Float getMinimum()
    {
        return minimum;
    }

    public Float getMaximum()
    {
        return maximum;
    }

    public Float getMedian()
    {
        return median;
    }
    
    public int getUniqueValueCount()
    {
        return uniqueValueCount;
    }

    public Float getQuartile1()
    {
        return quartile1;
    }

    public Float getMean()
    {
        return meanValue;
    }

    public Float getQuartile3()
    {
        return quartile3;
    }

    public Float getVariance()
    {
        return variance;
    }

    public Float getStandardDeviation()
    {
        return stddev;
    }

    public Float getStandardError()
    {
        return stderr;
    }
    
    public Float getStatistic(Statistic statistic)
    {
        switch(statistic) {
        case MAXIMUM: return maximum;
        case MEAN: return meanValue;
        case MINIMUM: return minimum;
        case QUARTILE_1: return quartile1;
        case MEDIAN: return median;
        case QUARTILE_3: return quartile3;
        case STDDEV: return stddev;
        case STDERR: return stderr;
        case VARIANCE: return variance;
        default:
            return null;
        }
    }

    public DataType getDataType()
    {
        return dataType;
    }

    @Override
    public int compareTo(MetaData other) {
    	return mmdName.compareTo(other.mmdName);
    }
    
    public boolean isNumeric() { return dataType.isNumeric(); }
    public boolean isLong()    { return DataType.LONG==dataType; }

    public String getMinimumStringValue() {
    	return asStringValue(getMinimum());
    }
    
    public String getMaximumStringValue() {
    	return asStringValue(getMaximum());
    }

	/**
	 * LONG columns print as whole numbers, others with six decimals, for example 2.5 becomes
	 * "2.500000".
	 */
	private String asStringValue(Float value) {
		if (value==null) return "<no value>";
		if (isLong()) return Integer.toString(value.intValue());
    	return String.format("%.6f", value);
    }
	
    /**
     * Equal objects share a name, so hashing on the name alone stays consistent with equals, which
     * also checks the index.
     */
    @Override
    public int hashCode() {
    	return mmdName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
    	if (obj instanceof MetaData) {
    		return (((MetaData)obj).mmdName.equals(mmdName) && ((MetaData)obj).mmdIndex==mmdIndex);
    	}
    	return false;
    }
    
    public void setMetaDataName(String to) {
		mmdName.setDisplayedName(to);
	}

	public Comparator<Integer> getAscComparator() {
		return ascComparator;
	}

	public Comparator<Integer> getDesComparator() {
		return descComparator;
	}
    
}
