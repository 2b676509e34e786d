/*
 * Turns objects into CSV-ready strings by reflection. getFields gathers declared fields across the
 * class hierarchy, and every other helper builds on that list. The CsvHeading methods keep only
 * annotated fields and sort them with CSVORDER_COMPARATOR, so a header row and a value row built
 * from the same class line up column by column. Numbers are formatted with the field's
 * DecimalPlaces, else the nearest class-level DecimalPlaces found by walking superclasses, else
 * toString.
 */
package com.evlarix.datatables.util;

import com.evlarix.datatables.table.elements.CsvHeading;
import com.evlarix.datatables.table.elements.CsvOrder;
import com.evlarix.datatables.table.elements.DecimalPlaces;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ClassUtils {
	
	/**
	 * Fields without CsvOrder count as Integer.MAX_VALUE, so they sort after ordered ones; e.g.
	 * orders 2, none, 1 sort as 1, 2, none. Ties keep their getFields order because sorting an
	 * ordered stream is stable.
	 */
	public static final Comparator<Field> CSVORDER_COMPARATOR = new Comparator<Field>() {

		@Override
		public int compare(Field o1, Field o2) {
			CsvOrder o1Order = o1.getAnnotation(CsvOrder.class);
			CsvOrder o2Order = o2.getAnnotation(CsvOrder.class);
			Integer o1OrderValue = o1Order == null ? Integer.MAX_VALUE : o1Order.value();
			Integer o2OrderValue = o2Order == null ? Integer.MAX_VALUE : o2Order.value();

			return o1OrderValue.compareTo(o2OrderValue);
		}

	};

	/**
	 * Recursing before adding this class's fields puts inherited fields first; for B extends A the
	 * list is A's fields, then B's.
	 */
	public static <E> List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		Class<?> superclass = clazz.getSuperclass();
		if (superclass != null) {
			fields.addAll(getFields(superclass));
		}
		Field[] declaredFields = clazz.getDeclaredFields();
		List<Field> asList = Arrays.asList(declaredFields)
				.stream()
				.filter(e -> !e.getName().contains("this$")) /* skip the compiler-generated reference to the enclosing instance */
				.collect(Collectors.toList());
		fields.addAll(asList);
		return fields;
	}
	
	/**
	 * create the header value for a CSV file
	 * 
	 * @return empty list if no field has annotation {@link CsvHeading} 
	 */
	public static List<String> getCsvAnnotationValueOfFields(Class<?> clazz) {
		// Uses the same filter and comparator as the value overload below, which keeps each
		// heading at the same index as its value.
		List<Field> allDeclearedFields = getFields(clazz).stream()
				.filter(f1 -> f1.getAnnotation(CsvHeading.class) != null).sorted(CSVORDER_COMPARATOR)
				.collect(Collectors.toList());
		List<String> header = new ArrayList<String>();
		for (Field f : allDeclearedFields) {
			CsvHeading csvHeading = f.getAnnotation(CsvHeading.class);
			f.setAccessible(true);
			try {
				String value = csvHeading.value();
				header.add(value);
			} catch (IllegalArgumentException e) {
				continue;
			}
		}
		return header;
	}

	/**
	 * create the value string according to class's {@link CsvHeading}.
	 * 
	 * @return empty list if no field has annotation {@link CsvHeading}
	 */
	public static <E> List<String> getCsvAnnotationValueOfFields(Class<E> clazz, E t) {

		// The class-level DecimalPlaces is only a default, used for numeric fields that carry no
		// DecimalPlaces of their own.
		Integer csvFileDecimalPlaces = getDecimalAnnotationOfClass(clazz);
		Function<Number, String> sheetDecimalFunc = csvFileDecimalPlaces != null
				? numb -> createDecimalFormat(csvFileDecimalPlaces).format(numb)
				: numb -> numb.toString();

		List<Field> allDeclearedFields = getFields(clazz).stream().filter(f -> f.getAnnotation(CsvHeading.class) != null)
				.sorted(CSVORDER_COMPARATOR).collect(Collectors.toList());

		// A null value or a failed read yields "" rather than being dropped, so the row keeps one
		// entry per heading.
		List<String> recordAsList = allDeclearedFields.stream().map(f -> {
			f.setAccessible(true);
			try {
				Object value = f.get(t);
				if (value != null) {
					if (value instanceof Number) {
						DecimalPlaces decimalPlaces = f.getAnnotation(DecimalPlaces.class);
						Number valueAsNumber = (Number) value;
						if (decimalPlaces != null) {
							// With DecimalPlaces(3), a value of 2.5 is written as "2.500".
							return createDecimalFormat(decimalPlaces.value()).format(valueAsNumber);
						}
						else {
							return sheetDecimalFunc.apply(valueAsNumber);
						}
					}
					return value.toString();
				}
				return "";
			} catch (IllegalArgumentException | IllegalAccessException ignore) {
				return "";
			}
		}).collect(Collectors.toList());

		return recordAsList;
	}

	/**
	 * Returns null when no class up to the root has DecimalPlaces, which callers take to mean
	 * plain toString.
	 */
	private static Integer getDecimalAnnotationOfClass(Class<?> clazz) {
		DecimalPlaces annotation = clazz.getAnnotation(DecimalPlaces.class);
		if (annotation != null) {
			return annotation.value();
		}
		else {
			Class<?> superClass = clazz.getSuperclass();
			return superClass != null ? getDecimalAnnotationOfClass(superClass) : null;
		}
	}

	/**
	 * Checks the class, then each superclass in turn, answering false once the root is passed.
	 */
	public static <A extends Annotation> boolean hasAnnotation(Class<?> clazz, Class<A> headerClass) {
		A annotation = clazz.getAnnotation(headerClass);
		if (annotation != null) {
			return true;
		}
		else {
			Class<?> superClass = clazz.getSuperclass();
			return superClass != null ? hasAnnotation(superClass, headerClass) : false;
		}
	}

	/**
	 * Same upward walk as hasAnnotation, but returns the nearest annotation found, or null.
	 */
	public static <A extends Annotation> A getAnnotation(Class<?> clazz, Class<A> headerClass) {
		A annotation = clazz.getAnnotation(headerClass);
		if (annotation != null) {
			return annotation;
		}
		else {
			Class<?> superClass = clazz.getSuperclass();
			return superClass != null ? getAnnotation(superClass, headerClass) : null;
		}
	}

	/**
	 * convert nDecimalPlaces to a format with that many fixed decimal digits,
	 * e.g. if nDecimalPlaces = 3, the pattern is '#0.000'
	 */
	public static DecimalFormat createDecimalFormat(int nDecimalPlaces) {
		// Appends nDecimalPlaces zeros after "#0.", so 3 gives "#0.000" and 3.14159 formats as
		// "3.142". The decimal separator comes from the default locale's symbols.
		return new DecimalFormat(
				"#0." + String.join("", IntStream.range(0, nDecimalPlaces).mapToObj(e -> "0").collect(Collectors.toList()))
		);
	}

	/**
	 * @return the string values of the fields which have the {@link CsvHeading} annotation
	 */
	public static <T> List<String> convertToStringList(Class<?> tClass, T t) {
		// Unlike the CSV value overload, this keeps getFields order without CsvOrder sorting and
		// applies no decimal formatting. Unannotated fields and failed reads map to null and are
		// filtered out, so a failed read shortens the row instead of leaving "".
		List<Field> allDeclearedFields = getFields(tClass);
		List<String> recordAsList = allDeclearedFields.stream().map(f -> {
			CsvHeading csvHeading = f.getAnnotation(CsvHeading.class);
			if (csvHeading != null) {
				f.setAccessible(true);
				try {
					Object value = f.get(t);
					if (value == null)
						return "";
					return value.toString();
				} catch (IllegalArgumentException | IllegalAccessException e) {
					return null;
				}
			} else
				return null;
		}).filter(d -> d != null).collect(Collectors.toList());
		return recordAsList;
	}
	
	/**
	 * Covers every field in the hierarchy, annotated or not, in the same order getFieldValues
	 * uses, so names and values pair up by index.
	 */
	public static List<String> getFieldNames(Class<?> clazz) {
		List<Field> allDeclearedFields = getFields(clazz);
		List<String> recordAsList = allDeclearedFields.stream().map(f -> f.getName())
				.filter(e -> e != null)
				.collect(Collectors.toList());
		return recordAsList;
	}
	
	public static <T> List<String> getFieldValues(Class<T> clazz, T t) {
		// Same class-level decimal default as the CSV value overload, but applied to all fields,
		// not only annotated ones.
		Integer csvFileDecimalPlaces = getDecimalAnnotationOfClass(clazz);
		Function<Number, String> sheetDecimalFunc = csvFileDecimalPlaces != null
				? numb -> createDecimalFormat(csvFileDecimalPlaces).format(numb)
				: numb -> numb.toString();
		List<Field> allDeclearedFields = getFields(clazz);
		// Reads every field after making it accessible; a field whose read fails comes back
		// as "".
		List<String> recordAsList = allDeclearedFields.stream().map(f -> {
			// trySetAccessible returns false instead of throwing when access cannot be granted,
			// leaving f.get to raise IllegalAccessException.
			f.trySetAccessible();
			try {
				Object value = f.get(t);
				if (value == null) {
					return "";
				}
				if (value instanceof Number) {
					DecimalPlaces decimalPlaces = f.getAnnotation(DecimalPlaces.class);
					Number valueAsNumber = (Number) value;
					if (decimalPlaces != null) {
						return createDecimalFormat(decimalPlaces.value()).format(valueAsNumber);
					}
					else {
						return sheetDecimalFunc.apply(valueAsNumber);
					}
				}
				return value.toString();
			} catch (IllegalArgumentException | IllegalAccessException e) {
				return "";
			}
			
		}).filter(e -> e != null).collect(Collectors.toList());
		return recordAsList;
	}
	
	
	
}
