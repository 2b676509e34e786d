/*
 * Consumes one row of genotype strings, failing with InvalidMarkerException on bad input.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;

import java.util.List;

public interface ParseGenotypes {
	void parse(List<String> data) throws InvalidMarkerException;
}
