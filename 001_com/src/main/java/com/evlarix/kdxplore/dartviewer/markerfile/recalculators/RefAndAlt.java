/*
 * Lets a type give display labels for its reference and alternative alleles.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

public interface RefAndAlt {
	String getRefAlleleLabel();

	String getAltAlleleLabel();
}
