/*
 * A Predicate that carries a fixed name and leaves test to subclasses.
 */
package com.evlarix.db;

import java.util.function.Predicate;

public abstract class NamedPredicate<T> implements Predicate<T> {
	public final String name;

	public NamedPredicate(String name) {
		this.name = name;
	}

	@Override
	public abstract boolean test(T candidate);

}
