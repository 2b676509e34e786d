/*
 * Lets a type give a display name for its minor allele.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public interface MinorAllele {
	String getMinorAlleleDisplayName();
}
