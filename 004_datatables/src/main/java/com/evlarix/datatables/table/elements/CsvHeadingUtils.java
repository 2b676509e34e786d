/*
 * Reflection helpers for fields marked CsvHeading. getAnnotatedHeadersAsFields collects them
 * through ClassUtils.getFields sorted by CSVORDER_COMPARATOR, and that order defines the column
 * positions used by getAnnotationHeaders and getAnnotatedCsvHeaderIndexies. cloneViaIteration
 * gathers each heading field's values across visited records and writes one collapsed value per
 * field back into the container.
 */
package com.evlarix.datatables.table.elements;

import com.evlarix.datatables.tables.RecordsVisitor;
import com.evlarix.datatables.util.ClassUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class CsvHeadingUtils {
	
	public static List<Field> getAnnotatedHeadersAsFields(Class<?> fromClass){
		List<Field> allDeclearedFields = ClassUtils.getFields(fromClass);
		return allDeclearedFields.stream().filter(f -> {
			  CsvHeading csvHeading = f.getAnnotation(CsvHeading.class);
			  return csvHeading != null; 
		  }).sorted(ClassUtils.CSVORDER_COMPARATOR).collect(Collectors.toList());
	}
	
	public static List<String> getAnnotationHeaders(Class<?> fromClass){
		return getAnnotatedHeadersAsFields(fromClass)
				.stream()
				.map(f -> {
			  f.setAccessible(true);
			  CsvHeading csvHeading = f.getAnnotation(CsvHeading.class);
			  return csvHeading.value();
		  }).collect(Collectors.toList());
	}
	
	@SuppressWarnings("unchecked") //A is class of annotation! so casting is legit.
	public static <A extends Annotation> Map<Integer, A> getAnnotatedCsvHeaderIndexies(Class<?> fromClass, Class<A> annotation){
		
		List<Field> allDeclearedFields = getAnnotatedHeadersAsFields(fromClass);
		
		Map<Integer,A> idxs;
		// With the annotation on the class, every column position maps to that same class-level
		// instance, so three headings give keys {0,1,2}.
		if (ClassUtils.hasAnnotation(fromClass, annotation)) {
			// class-level annotation applies to every heading column
			idxs = IntStream.range(0, getAnnotationHeaders(fromClass).size())
			.mapToObj(i -> i).collect(Collectors.toMap(i -> i, 
					i->(A)ClassUtils.getAnnotation(fromClass, annotation)));
		}
		else {
			
			// Otherwise only positions whose field carries the annotation are kept: for sorted
			// fields a (annotated), b, c (annotated) the keys are {0, 2}.
			idxs = IntStream.range(0, allDeclearedFields.size()).filter(i->{			
					Field f = allDeclearedFields.get(i);
					
					CsvHeading csvHeading = f.getAnnotation(CsvHeading.class);
					A a = f.getAnnotation(annotation);
					return csvHeading != null && a != null;
				})
				.mapToObj(i -> i)
				.collect(Collectors.toMap(i -> i, 
						i -> allDeclearedFields.get(i).getAnnotation(annotation)));		
		}
		return idxs;
	}
	
	public static <E> E cloneViaIteration(E container, RecordsVisitor<E> t, VariableListCollapse csvVariableParser) {
		// Uses only fields declared directly on the container's runtime class, in reflection
		// order, not the sorted list from the methods above.
		Field[] fields = container.getClass().getDeclaredFields();
		
		List<Field> collect = Arrays.asList(fields).stream()
		    .filter(e -> e.getAnnotation(CsvHeading.class)!=null)
		    .collect(Collectors.toList());
		
		Map<Field, ArrayList<Object>> fieldLists = new HashMap<>();
		collect.forEach(e->fieldLists.put(e, new ArrayList<Object>()));
		
		
		// Each visited record appends its value for every heading field, so each list holds one
		// entry per record in visit order.
		t.visitRecords(new Consumer<E>() {
			@Override
			public void accept(E t) {
				fieldLists.forEach((k,v) -> {
					try {
						Object e = k.get(t);
						v.add(e);
					} catch (IllegalArgumentException | IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				});
				
			}});
		
		//now run through the annotated fields and apply the variable list collapse function!
		 collect.forEach(f->{
			 try {
				ArrayList<Object> t2 = fieldLists.get(f);
				Object apply = csvVariableParser.collapleVariableList(f.getAnnotation(CsvHeading.class), t2);
				// A null collapsed value aborts with a RuntimeException before later fields are
				// set; fields already set keep their new values.
				if (apply == null) {
					throw new RuntimeException("Function returned illegal null: " + csvVariableParser );
				}
				f.set(container, apply);
			} catch (IllegalArgumentException | IllegalAccessException e) {
			}
		 });
		 
		 // The same container instance is returned, changed in place.
		 return container;
	}
}
