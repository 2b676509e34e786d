package com.evlarix.util;

/**
 * Two values held together; the fields are public for direct reading.
 */
public class Pair<A,B> {

	/**
	 * The fields are final, but the objects they hold may still change.
	 */
	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Pair does not override equals or hashCode, so two pairs are equal only when they are the
	 * same object.
	 */
	public static <A,B> Pair<A,B> of(A first, B second) {
		return new Pair<>(first, second);
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
