/*
 * Subclasses convert one value type to and from a string and report that type's class.
 */
package com.evlarix.db;

public abstract class DartValueAdapter<ValueType> {
	
	protected DartValueAdapter() {
	}
	
	public abstract Class<ValueType> getValueTypeClass();
	public abstract String convertToString(ValueType value) throws Exception;
	public abstract ValueType convertFromString(String strValue) throws Exception;
}
