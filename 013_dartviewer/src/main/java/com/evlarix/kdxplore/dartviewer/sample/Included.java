package com.evlarix.kdxplore.dartviewer.sample;

/**
 * This is how we know whether only certain of the
 * marker metadata and/or sample metadata rows of the
 * genotypic data are displayed.
 * 
 * NB the object is immutable so, when the metadata
 * filtering changes, a new instance of the appropriate
 * Included implementation is created.
 */
public interface Included {
	/**
	 * Row indices are 0 based positions among the metadata rows.
	 */
	boolean containsIndex(int rowIndex);
	boolean containsAllRows();
	/**
	 * Number of rows shown, e.g. nRows for AllIncluded.
	 */
	int getIncludedValueCount();
	boolean containsNoRows();
}
