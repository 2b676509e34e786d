/*
 * Finds which of the subclass-supplied entity classes declare an EmbeddedId field, checking only
 * fields declared directly on each class. A set drops repeats, so the returned list has no fixed
 * order.
 */
package com.evlarix.db;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EmbeddedId;

/**
 * Implements the methods that all DartSchema classes require.
 *
 */
public abstract class DartSchema {

	
	public List<Class<?>> collectEmbeddedIdClasses() {
		Set<Class<?>> result = new HashSet<>();
		
		for (Class<? extends DartEntity> c : getImplementationClasses()) {
			
			for (Field f : c.getDeclaredFields()) {
				EmbeddedId eid = f.getAnnotation(EmbeddedId.class); 
				if (eid != null) {
					result.add(c);
				}
			}

		}
		
		return new ArrayList<>(result);
	}
	
	abstract public List<Class<? extends DartEntity>> getImplementationClasses();
	
	
}
