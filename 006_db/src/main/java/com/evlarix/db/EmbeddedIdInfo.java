/*
 * Describes an entity's embedded ID field and fills it from named Integer values. create validates
 * the embeddable type once and returns either an error text or an instance. setEmbeddableIdFields
 * then builds a fresh embeddable for a given parent object and stores it in that field, reporting
 * any problem as an optional message instead of throwing.
 */
package com.evlarix.db;

import com.evlarix.util.Either;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Embeddable;

public class EmbeddedIdInfo {

	private final Class<?> parentClass;
	private final Field embedddedIdField;
	private final Class<?> embeddableClass;
	private final Constructor<?> embeddableCtor;
	private final Map<String, Field> embeddableFieldsByName;
	
	public static Either<String,EmbeddedIdInfo> create(Class<?> parentClass, Field embeddedIdField) {
		Class<?> ftype = embeddedIdField.getType();
		Embeddable emb = ftype.getAnnotation(Embeddable.class);
		if (emb == null) {
			return Either.left("Missing @Embeddable annotation for class " + ftype.getName());
		}
		
		List<Field> list = new ArrayList<>();
		if (embeddedIdField != null) {
			// Every declared field counts here, static ones too, so a single non-Integer field
			// rejects the whole type.
			for (Field f : ftype.getDeclaredFields()) {
				if (Integer.class != f.getType()) {
					return Either.left(f.getName() + " must be Integer and not " + f.getType().getName());
				}
				f.setAccessible(true);
				list.add(f);
			}
		}

		try {
			Constructor<?> ctor = ftype.getConstructor();
			embeddedIdField.setAccessible(true);
			return Either.right(new EmbeddedIdInfo(parentClass, embeddedIdField, ftype, ctor, list));
		}
		catch (NoSuchMethodException e) {
			return Either.left(ftype.getName() + ": missing no-args constructor");
		}
	}
	
	@SuppressWarnings("unused")
	private EmbeddedIdInfo(Class<?> parentClass, Field embedddedIdField,
			Class<?> embeddableClass, Constructor<?> ctor, List<Field> embeddableFields) {
		this.parentClass = parentClass;
		this.embedddedIdField = embedddedIdField;
		this.embeddableClass = embeddableClass;
		this.embeddableCtor = ctor;
		
		this.embeddableFieldsByName = new HashMap<>();
		for (Field f : embeddableFields) {
			embeddableFieldsByName.put(f.getName(), f);
		}
	}
	
	public Set<String> getEmbeddableFieldNames() {
		return Collections.unmodifiableSet(embeddableFieldsByName.keySet());
	}
	
	/**
	 * Returns empty on success. Keys beyond the embeddable's fields are ignored; for fields a and
	 * b with values {a=1}, it returns "Missing values for: b".
	 */
	public Optional<String> setEmbeddableIdFields(Object parentObject, Map<String,Integer> valueByFieldName) {
		if (!parentClass.isAssignableFrom(parentObject.getClass())) {
			return Optional.of("Incompatible parent: " + parentObject.getClass().getName() + " vs " + parentClass.getName());
		}
		
		Set<String> tmp =  new HashSet<>(embeddableFieldsByName.keySet());
		tmp.removeAll(valueByFieldName.keySet());
		if (! tmp.isEmpty()) {
			return Optional.of(tmp.stream().collect(Collectors.joining(", ", "Missing values for: ", "")));
		}
		
		try {
			Object embeddable = embeddableCtor.newInstance();
			for (Field f : embeddableFieldsByName.values()) {
				Integer value = valueByFieldName.get(f.getName());
				if (value == null) {
					return Optional.of("Value is null for " + embeddableClass.getName() + "." + f.getName());
				}
				f.set(embeddable, value);
			}
			// Assigned only after every field is set, so a null value or a failed construction
			// leaves the parent's ID untouched.
			embedddedIdField.set(parentObject, embeddable);	
			return Optional.empty();
		}
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// Reflection failures become a message prefixed with the embeddable class name.
			return Optional.of(embeddableClass.getName() + ": " + e.getMessage());
		}
	}
}
