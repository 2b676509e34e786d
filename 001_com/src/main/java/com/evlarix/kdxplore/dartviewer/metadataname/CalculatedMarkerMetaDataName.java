/*
 * Marker-side name for a calculated metadata column: its source is CALCULATED, it keeps the given
 * calculator, and it carries the marker colour tag.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;

public class CalculatedMarkerMetaDataName extends CalculatedMetaDataName implements MarkerMetaDataName {
	
	public CalculatedMarkerMetaDataName(String id, CalculatorName assignedCalculator) {
		super(id, assignedCalculator);
	}
	
}
