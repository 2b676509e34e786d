package com.evlarix.kdxplore.dartviewer.markerfile;

/**
 * The variant set's call download holds no usable data.
 */
public class BrapiDatasetErrorException extends BrapiException {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends BrapiException, so any handler for that also catches this.
	 */
	public BrapiDatasetErrorException(String message) {
		super(message);
	}
}
