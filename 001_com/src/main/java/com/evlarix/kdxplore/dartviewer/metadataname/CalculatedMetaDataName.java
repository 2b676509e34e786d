/*
 * Shared base for calculated names: it fixes the source to CALCULATED and stores the given
 * calculator, which getAssignedCalculator then returns.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;

public abstract class CalculatedMetaDataName extends MetaDataName {
	
	public CalculatedMetaDataName(String id, CalculatorName assignedCalculator) {
		super(id, MetaDataName.Source.CALCULATED);
		this.assignedCalculator = assignedCalculator;
	}
	
	@Override
	public String toString() {
		return getDisplayedName();
	}
	
}
