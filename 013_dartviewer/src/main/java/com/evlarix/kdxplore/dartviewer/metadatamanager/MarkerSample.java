/*
 * Immutable holder of one value for the marker side and one for the sample side.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

public class MarkerSample<T> {
	final T	marker,sample;
	public MarkerSample(T marker,T sample) {
		this.marker=marker;
		this.sample=sample;
	}
	public T getMarker() {
		return marker;
	}
	public T getSample() {
		return sample;
	}

}
