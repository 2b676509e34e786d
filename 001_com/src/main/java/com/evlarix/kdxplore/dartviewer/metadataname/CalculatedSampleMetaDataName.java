/*
 * Sample-side name for a calculated metadata column: its source is CALCULATED, it keeps the given
 * calculator, and it carries the sample colour tag.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.SampleMetaDataName;

public class CalculatedSampleMetaDataName extends CalculatedMetaDataName implements SampleMetaDataName {
	
	public CalculatedSampleMetaDataName(String id, CalculatorName assignedCalculator) {
		super(id, assignedCalculator);
	}
	
}
