package com.evlarix.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A list of values for each key, keys kept in the order first added.
 */
public class ListByOne<K,V> {

	private final Map<K,List<V>> listByKey = new LinkedHashMap<>();

	public void addKeyValue(K key, V value) {
		// A list is made only with its first value, so every key in keySet has at least one value.
		listByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	/**
	 * @return the values added for key, or empty if none was
	 */
	public Optional<List<V>> get(K key) {
		// The stored list itself is returned, so changes to it change this map.
		return Optional.ofNullable(listByKey.get(key));
	}

	public Set<K> keySet() {
		// This is the map's live key view, in first-added order.
		return listByKey.keySet();
	}
}
