/*
 * Holds three colours keyed by the Values constants for minimum, mean and maximum, and exports
 * them as a read-only map keyed by each constant's display name.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ColourGradient 
{
	public static enum Values {
		MAXIMUM("Maximum"),
		MEAN("Mean"),
		MINIMUM("Minimum")
		;
		
		public String name;
		Values(String n) { this.name = n; }
		@Override public String toString() { return name; };
	}
	
	private final Map<Values,Color> values = new HashMap<>();
	
	public ColourGradient(Color min, Color mean, Color max) {
		values.put(Values.MINIMUM, min);
		values.put(Values.MEAN, mean);
		values.put(Values.MAXIMUM, max);
	}
	@Override
	public String toString() {
		return
			"[" +
			" min=" + values.get(Values.MINIMUM) +
			", mid=" + values.get(Values.MEAN) +
			", max=" + values.get(Values.MAXIMUM) +
			" ]"
			;
	}
	
	/**
	 * Keys are the name strings, for example "Mean", not the enum constants. Collectors.toMap
	 * rejects null values, so every colour given to the constructor must be non-null for this call
	 * to succeed.
	 */
	public Map<String,Color> asMap() {
		return Collections.unmodifiableMap(
				values.entrySet().stream()
				.collect( Collectors.toMap(
						e -> e.getKey().name, e -> e.getValue() 
						)
					)
				);
	}

	static public ColourGradient getDefault() {
	    return new ColourGradient(
	    		new Color(83,180,104),
	    		new Color(254,229,113),
	    		new Color(244,80,88)
	    	);
	}
}
