/*
 * Describes a queued task tied to a calculator name, on top of Task's marker flag, priorities and
 * sort orders. Two tasks are equal only when their calculator names match and Task's equality
 * check (the marker flag) also holds.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;

import java.util.Arrays;
import java.util.Collection;

public abstract class CalculatedTask extends Task {
	final private CalculatorName calculatorName;

	CalculatedTask(CalculatorName calculatorName, boolean isMarker,MetaDataPriority priority, SortOrder... sortOrders) {
		// The varargs form wraps the sort orders as a list and passes them to the collection
		// constructor, which hands them to Task.
		this(calculatorName,isMarker,priority,Arrays.asList(sortOrders));
	}
	public CalculatedTask(CalculatorName calculatorName, boolean isMarker,final MetaDataPriority priority,
			Collection<SortOrder> sortOrders) {
		super(isMarker,priority,sortOrders);
		this.calculatorName=calculatorName;
	}
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof CalculatedTask) {
			final CalculatedTask other = (CalculatedTask) obj;
			return other.getCalculatorName().equals(getCalculatorName()) && super.equals(obj);
				
			}
		return false;
	}
	public CalculatorName getCalculatorName() {
		return calculatorName;
	}

	public String toString() {
		return calculatorName.toString() + ", isMarker=" + isMarker() + ", sortOrder(s)=" + getSortOrders()+", priority="+getPriority();
	}
	
	
	
	

}
