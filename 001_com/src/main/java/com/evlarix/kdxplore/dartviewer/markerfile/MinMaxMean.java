package com.evlarix.kdxplore.dartviewer.markerfile;

/**
 * Used to track min, max, and mean
 */
public interface MinMaxMean<T> {
	
	T getMinimum();
	T getMean();
	T getMaximum();
}
