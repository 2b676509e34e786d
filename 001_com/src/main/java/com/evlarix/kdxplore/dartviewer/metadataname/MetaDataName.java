/*
 * Identifies a metadata column by an id plus a Source, and only those two decide equality, hashing
 * and order. The displayed name is a separate label that starts as the id and can be changed. Each
 * concrete subclass fixes one Source.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class MetaDataName implements Comparable<MetaDataName> {
	
	/**
	 * Origin of a name; the declaration order here is also the order compareTo sorts by.
	 */
	public static enum Source {
		CALCULATED("Calculated", new Color(255, 221, 156)),
		ADDITIONAL("Imported", new Color(163, 255, 156)),
		REPORT("Report", new Color(166, 206, 255)),
		UNMAPPED_FILTER("Unknown", new Color(255, 255, 255));
		
		private String displayedName;
		private Color color;
		
		private Source(String displayedName, Color color) {
			this.displayedName = displayedName;
			this.color = color;
		}
		
		public String getDisplayedName() {
			return this.displayedName;
		}
		
		public Color getColor() {
			return this.color;
		}
		
		/**
		 * Returns a new list in declaration order without UNMAPPED_FILTER, leaving CALCULATED,
		 * ADDITIONAL and REPORT.
		 */
		public static List<Source> getVisibleTypes() {
			return Arrays.asList(Source.values()).stream()
					.filter(e -> !e.equals(UNMAPPED_FILTER))
					.collect(Collectors.toList());
		}
		
	}
	
	private final String id;
	private final Source source;
	
	protected String displayedName;
	protected CalculatorName assignedCalculator;
	
	MetaDataName(String id, Source source) {
		this.id = id;
		this.source = source;
		setDisplayedName(id);
	}
	
	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}
	
	@Override
	public String toString() {
		return getDisplayedName();
	}
	
	/**
	 * Falls back to the id if setDisplayedName was given null.
	 */
	public String getDisplayedName() {
		return displayedName != null ? displayedName : id;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		if (!(o instanceof MetaDataName)) { return false; }
		
		// The class is not compared, so a marker name and a sample name with the same id and
		// source are equal.
		return id.equals(((MetaDataName) o).id) && source.equals(((MetaDataName) o).source);
	}
	
	@Override
	public int compareTo(MetaDataName o) {
		// Example: a CALCULATED name sorts before any REPORT name whatever their ids; names with
		// the same source then order by id string.
		return Comparator.comparing((MetaDataName p) -> p.source)
				.thenComparing(p -> ((MetaDataName) p).id)
				.compare(this, o);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(id, source);
	}
	
	public String getID() {
		return id;
	}
	
	public String getDisplayedNameAsProperty() {
		return this.getDisplayedName().toLowerCase();
	}
	
	public CalculatorName getAssignedCalculator() {
		return assignedCalculator;
	}
	
	public Source getSource() {
		return source;
	}
	
	public String getId() {
		return id;
	}
	
}
