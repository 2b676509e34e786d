/*
 * Contract for feeding marker rows: a validity check, an add that may throw
 * InvalidMarkerException, and a completion call.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import java.util.Collection;
import java.util.List;

public interface AddMarker {
	public boolean isValuesValid(Collection<String> genotypes);
	public void addMarker(List<String> genotypes)
		throws InvalidMarkerException;
	public void parsingMarkerCompleted();
}
