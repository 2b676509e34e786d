/*
 * Identifies a marker type by a filter name and a name. Equality, hashing and ordering use both
 * fields, and ordering sorts by filter name first and then by name. matches and equalFilterName
 * compare the filter name alone.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.Comparator;
import java.util.Objects;

public class MarkerType implements Comparable<MarkerType>{
    private final String filterName;
    private final String name;

	public MarkerType(String filterName, String name) {
		this.filterName = filterName;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getFilterName() {
		return filterName;
	}
	
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Ignores name, so two types with filter name "x" and different names match here yet are not
	 * equal.
	 */
	public boolean matches(MarkerType markerType) {
		return (filterName.equals(markerType.getFilterName()));
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MarkerType) {
			return ((MarkerType)obj).filterName.equals(filterName) && ((MarkerType)obj).name.equals(name);
		}
		else {
			return false;
		}
	}


	@Override
	public int compareTo(MarkerType o) {
		return Comparator
			.comparing((MarkerType p) -> p.getFilterName())
			.thenComparing((MarkerType p) -> p.getName())
			.compare(this, o);		
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(filterName, name);
	}

	public boolean equalFilterName(MarkerType other) {
		return getFilterName().equals(other.getFilterName());
	}

}
