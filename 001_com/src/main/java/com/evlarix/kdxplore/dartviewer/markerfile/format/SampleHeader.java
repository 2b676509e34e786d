/*
 * Holds one proposed sample heading layout: a name, the column headings and an optional primary
 * key heading. The constructor clears the key to null when the headings do not contain it, then
 * names blank headings in place; equality compares names only.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.format;

import java.util.List;

public class SampleHeader {

	private final String name;
	private final List<String> suggestedHeading;
	private final String primaryKey;

	public SampleHeader(String name, List<String> suggestedHeading, String primaryKey) {

		if (!suggestedHeading.contains(primaryKey)) {
			primaryKey = null;
		}

		this.name = name;
		this.suggestedHeading = addPlaceholders(suggestedHeading);

		this.primaryKey = primaryKey;
	}

	/**
	 * Edits the caller's list rather than a copy; whitespace-only entries get a 1-based name, e.g.
	 * a blank at index 2 becomes Sample Meta 3.
	 */
	private List<String> addPlaceholders(List<String> suggestedHeading) {
		for (int i = 0; i < suggestedHeading.size(); i++) {
			if (suggestedHeading.get(i).trim().isEmpty()) {
				suggestedHeading.set(i, "Sample Meta " + (i + 1));
			}
		}
		return suggestedHeading;
	}

	public String getName() {
		return name;
	}

	public List<String> getSuggestedHeading() {
		return suggestedHeading;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SampleHeader) {
			SampleHeader s = (SampleHeader) obj;
			return s.getName().equals(this.getName());
		}
		return false;
	}

}
