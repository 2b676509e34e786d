/*
 * Base for tasks keyed by a CalculatorName rather than a metadata name; Task handles the marker
 * flag, priority suppliers and sort orders. Two such tasks are equal when their calculator names
 * and marker flags both match. Priority and sort orders play no part in equality.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Supplier;

public abstract class CalculatedTask extends Task {

	private final CalculatorName calculatorName;

	CalculatedTask(CalculatorName calculatorName,boolean isMarker, Supplier<MetaDataPriority> priority, SortOrder... sortOrders) {
		this(calculatorName,isMarker, priority, Arrays.asList(sortOrders));
	}
	
	public CalculatedTask(CalculatorName calculatorName, boolean isMarker, Supplier<MetaDataPriority> priority, Collection<SortOrder> sortOrders) {
		super(isMarker, priority, sortOrders);
		this.calculatorName=calculatorName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof CalculatedTask) {
			CalculatedTask other=(CalculatedTask) obj;
			// A MetaDataNameTask never equals a CalculatedTask, because each equals method checks
			// for its own type first.
			return other.getCalculatorName().equals(getCalculatorName()) && super.equals(obj);
		}
		return false;
	}
	
	public CalculatorName getCalculatorName() {
		return calculatorName;
	}


}
