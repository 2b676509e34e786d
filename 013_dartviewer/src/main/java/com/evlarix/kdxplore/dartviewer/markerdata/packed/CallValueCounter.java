/*
 * Keeps running totals of each call value across all lists passed to add.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CallValueCounter {

	private final Map<String, Long> genotype2Map = new HashMap<String, Long>();

	public void add(List<String> genotypes) {

		Map<String,Long> countForId  = genotypes.stream().collect(Collectors.groupingBy(e -> e , Collectors.counting()));



		// Counts within the list first, then merges, e.g. add([A,A,B]) then add([A]) gives A=3,
		// B=1.
		for (Map.Entry<String, Long> e: countForId.entrySet() ) {
			String key = e.getKey();
			Long currentCount = genotype2Map.get(key);

				if (currentCount == null) {
					genotype2Map.put(key, e.getValue());
				} else {
					genotype2Map.put(key, e.getValue() + currentCount);
				}
		}


	}

	/**
	 * Returns the live map, so later adds show through to anyone holding it.
	 */
	public Map<String, Long> getMap() {
		return genotype2Map;
	}
}
