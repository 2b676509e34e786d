/*
 * Classifies column text as strings, whole numbers or decimals, maps each kind to its boxed Java
 * class, and converts raw text into that class; lookupDataTypeFor picks the narrowest kind that
 * every value parses as.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.markerfile.format.ListRegex;

import java.util.List;
import java.util.function.Predicate;

public enum DataType {
	STRING(String.class), 
	LONG(Long.class), 
	FLOAT(Float.class);
	
	private final Class<?> clazz;
	
	private DataType(Class<?> clazz) {
		this.clazz = clazz;
	}
	
	public boolean isNumeric() {
		return this == LONG || this == FLOAT;
	}
	
	public Class<?> getClazz() {
		return clazz;
	}
	
	/**
	 * For the numeric kinds this throws NumberFormatException when raw does not parse, e.g. FLOAT
	 * on "abc"; the final throw is reached only by a constant that has no case.
	 */
	public Object parseData(String raw) {
		switch (this) {
		case STRING:
			return raw;
		case FLOAT:
			return Float.parseFloat(raw);
		case LONG:
			return Long.parseLong(raw);
		}
		throw new RuntimeException("Unhandled DataType '" + this + "'");
	}
	
	private static final Predicate<String> PARSE_LONG = t -> {
		try {
			Long.parseLong(t);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	};
	private static final Predicate<String> PARSE_FLOAT = t -> {
		try {
			Float.parseFloat(t);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	};
	
	/**
	 * LONG is tested first because any text Long.parseLong accepts, such as "42", Float.parseFloat
	 * accepts as well; "4.2" fails LONG and lands on FLOAT, and "x" lands on STRING.
	 */
	public static DataType lookupDataTypeFor(List<String> list) {
		if (ListRegex.allMatch(list, PARSE_LONG)) {
			return DataType.LONG;
		}
		if (ListRegex.allMatch(list, PARSE_FLOAT)) {
			return DataType.FLOAT;
		}
		return DataType.STRING;
	}
}
