package com.evlarix.kdxplore.dartviewer.sample;

/**
 * A class that carries a sample data's information including
 * marker identifier, row index for marker metadata/data, sample index
 * for sample metadata, sample identifier, and call value.
 *
 */
public class SampleDataInfo {
	
	private final Integer sampleValueRowIndex;
	private final String markerIdentifier;
	private final String callValue;
	private final String sampleIdentifier;
	private final Integer sampleIndex;
	
	public SampleDataInfo(
			Integer sampleValueRowIndex, 
			String markerIdentifier, 
			String callValue, 
			String sampleIdentifier,
			Integer sampleIndex) {
		super();
		this.sampleValueRowIndex = sampleValueRowIndex;
		this.markerIdentifier = markerIdentifier;
		this.callValue = callValue;
		this.sampleIdentifier = sampleIdentifier;
		this.sampleIndex = sampleIndex;
	}
	public Integer getSampleValueRowIndex() {
		return sampleValueRowIndex;
	}

	public Integer getSampleIndex() {
		return sampleIndex;
	}

	public String getMarkerIdentifier() {
		return markerIdentifier;
	}
	public String getCallValue() {
		return callValue;
	}

	/** 
	 * string identifier of the sample
	 */
	public String getSampleIdentifier() {
		return sampleIdentifier;
	}
	
}
