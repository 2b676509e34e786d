package com.evlarix.datatables.table.elements;

import java.util.List;

/**
 * Given a list of field values, this takes the "correct" value from them and places it in a field.
 */
public interface VariableListCollapse {
	
	/**
	 * Must not return null; cloneViaIteration throws when it does.
	 */
	Object collapleVariableList(CsvHeading annotation, List<Object> fieldValues);

}
