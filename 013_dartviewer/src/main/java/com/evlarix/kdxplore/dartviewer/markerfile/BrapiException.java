package com.evlarix.kdxplore.dartviewer.markerfile;

/**
 * A BrAPI reply that cannot be turned into marker data.
 */
public class BrapiException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller must handle or declare an unusable reply.
	 */
	public BrapiException(String message) {
		super(message);
	}
}
