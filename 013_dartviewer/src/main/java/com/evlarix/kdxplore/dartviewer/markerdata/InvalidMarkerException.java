/*
 * Checked exception whose message is either a given text or the offending values joined, e.g. [x,
 * y] becomes x, y.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import java.util.Collection;

public class InvalidMarkerException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidMarkerException(Collection<String> uniqueValues) {
		super(String.join(", ", uniqueValues));
	}

	public InvalidMarkerException(String msg) {
		super(msg);
	}


}
