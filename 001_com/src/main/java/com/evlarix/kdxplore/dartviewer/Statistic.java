/*
 * Lists the summary statistics offered for SNP markers, each with a short label used as its text.
 * isBasicStat picks out minimum, maximum and mean.
 */
package com.evlarix.kdxplore.dartviewer;

/**
 * Enumeration of SNP marker statistics
 */
public enum Statistic {
	QUARTILE_1("Q1"),
	MEDIAN("Median"),
	QUARTILE_3("Q3"),
	MINIMUM("Min"),
	MEAN("Mean"),
	MAXIMUM("Max"),
	VARIANCE("Variance"),
	STDDEV("Std Dev"),
	STDERR("Std Err");
	
	public final String displayName;
	private Statistic(String displayName) { this.displayName = displayName; }
	@Override
	public String toString() { return this.displayName; }

	public boolean isBasicStat() {
		return this == MINIMUM || this == MAXIMUM || this == MEAN;
	}
}
