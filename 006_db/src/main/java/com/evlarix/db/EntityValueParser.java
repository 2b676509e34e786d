/*
 * Turns response strings into typed entity values for Integer, Double, Boolean, String and Date
 * types. A date is tried first with the format registered for the requested class. On a parse
 * failure it is tried with the other registered formats in insertion order, and tryDate rebuilds
 * each result as the requested class.
 */
package com.evlarix.db;

import com.evlarix.util.Pair;
import com.evlarix.util.Either;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityValueParser {
	
	/**
	 * Maps each date class to its placeholder text, which parses to null, and to its format. The
	 * LinkedHashMap fixes the fallback order as java.util.Date, java.sql.Date, Time, Timestamp.
	 */
	private Map<Class<?>,Pair<String,DateFormat>> dateFormats = new LinkedHashMap<Class<?>,Pair<String,DateFormat>>();
	
	public EntityValueParser() {
		dateFormats.put(java.util.Date.class, new Pair<>("0000-00-00 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
		dateFormats.put(java.sql.Date.class, new Pair<>("0000-00-00", new SimpleDateFormat("yyyy-MM-dd")));
		dateFormats.put(Time.class, new Pair<>("", new SimpleDateFormat("HH:mm:ss")));
		dateFormats.put(java.sql.Timestamp.class, new Pair<>("0000-00-00 00:00:00.000", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")));
	}

	
	/**
	 * A null string gives null for any class, even an unsupported one. An empty string gives null
	 * for numbers and dates and false for Boolean, while other unparsable text throws
	 * IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T parseEntityValue(Class<? extends T> valueClass, String valueString) throws IllegalArgumentException {
		T value = null;
		
		if (valueString != null) {
			if (Integer.class == valueClass) {
				try {
					value = (T) new Integer(valueString);
				}
				catch (NumberFormatException e) {
					if (!valueString.isEmpty()) {
						throw new IllegalArgumentException("Invalid integer: '"+valueString+"'");
					}
				}
			}
			else if (Double.class == valueClass) {
				try {
					value = (T) new Double(valueString);
				}
				catch (NumberFormatException e) {
					if (!valueString.isEmpty()) {
						throw new IllegalArgumentException("Invalid number: '"+valueString+"'");
					}
				}
			}
			else if (Boolean.class == valueClass) {
				// Booleans arrive as integers: 0 gives false and any other integer gives true, so
				// "2" is true and "true" is rejected.
				try {
					Integer iv = new Integer(valueString);
					value = (T) new Boolean(iv.intValue()!=0);
				}
				catch (NumberFormatException e) {
					if (!valueString.isEmpty()) {
						throw new IllegalArgumentException("Invalid boolean: '"+valueString+"'"); 
					}
					value = (T)Boolean.FALSE;
				}
			}
			else if (String.class == valueClass) {
				value = (T) valueString;
			}
			else if (Date.class.isAssignableFrom(valueClass)) {
				if (!valueString.isEmpty()) {
					// Try to parse
					
					Pair<String, DateFormat> emptyValueAndFormat = dateFormats.get(valueClass);
					
					Either<EmptyValue,? extends Date> either = null;
					
					if (emptyValueAndFormat != null) {
						either = tryDate(valueClass, valueString, valueClass, emptyValueAndFormat);
					}

					// For example, a Timestamp requested with "2020-01-02 03:04:05" fails the
					// millisecond format, then parses with the java.util.Date format and comes
					// back as a Timestamp with that time. DateFormat.parse need not consume the
					// whole text, so a format can also match the start of a longer string.
					if (either==null || EmptyValue.PARSE_FAILED == either.left()) {
						// Try a different format
						for (Class<?> dateSubclass : dateFormats.keySet()) {
							if (valueClass == dateSubclass) continue;
							
							emptyValueAndFormat = dateFormats.get(dateSubclass);
							
							// A value equal to another class's placeholder ends the search with
							// null.
							if (valueString.equals(emptyValueAndFormat.first)) {
								either = Either.left(EmptyValue.RETURN_NULL);
								break;
							}
							
							either = tryDate(valueClass, valueString, dateSubclass, emptyValueAndFormat);
							if (either.isRight()) {
								break;
							}
							if (EmptyValue.PARSE_FAILED != either.left()) {
								break;
							}
						}
					}
					
					if (either == null) {
						throw new IllegalArgumentException("Invalid date: '"+valueString+"'");
					}
					// A PARSE_FAILED left after all formats is reported as an invalid date; only a
					// placeholder match yields null.
					if (! either.isRight()) {
						// Left!
						if (EmptyValue.RETURN_NULL != either.left()) {
							throw new IllegalArgumentException("Invalid date: '"+valueString+"'");
						}
						value = null;
					} else {
						value = (T) either.right();
					}
				}
			}
			else {
				throw new IllegalArgumentException("Unsupported valueClass=" + valueClass.getName());
			}
		}
		
		return value;
	}


	/**
	 * RETURN_NULL marks a matched placeholder and stops the search; PARSE_FAILED lets the caller
	 * try the next format.
	 */
	private enum EmptyValue { NOT_PRESENT, RETURN_NULL, PARSE_FAILED };
	/**
	 * Right holds the parsed date. For any valueClass but Date it is rebuilt as valueClass from its
	 * millisecond time, using the (long) constructor all four mapped classes have. Left is
	 * RETURN_NULL on the placeholder and PARSE_FAILED otherwise.
	 */
	private Either<EmptyValue,? extends Date> tryDate(Class<?> valueClass,
				String valueString,
				Class<?> tryClass,
				Pair<String, DateFormat> emptyValueAndFormat) {

		Either<EmptyValue,? extends Date> result;
		
		if (emptyValueAndFormat.first.equals(valueString)) {
			result = Either.left(EmptyValue.RETURN_NULL);
		}
		else {
			try {
				Date dateValue = emptyValueAndFormat.second.parse(valueString);
				if (Date.class == valueClass) {
					result = Either.right(dateValue);
				}
				else {
					try {
						Constructor<?> ctor = valueClass.getConstructor(long.class);
						long time = dateValue.getTime();
						dateValue = (Date) ctor.newInstance(time);
						result = Either.right(dateValue);
					} 
					catch (NoSuchMethodException e) {
						throw new RuntimeException(e); // cannot happen!
					} 
					catch (InstantiationException e) {
						throw new RuntimeException(e);
					} 
					catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} 
					catch (InvocationTargetException e) {
						throw new RuntimeException(e);
					}
				}
			} 
			catch (ParseException ignoreForNow) {
				result = Either.left(EmptyValue.PARSE_FAILED);
			}
		
		} 
		return result;
	}
}
