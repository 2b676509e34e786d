/*
 * Contract for a type that reports, as names, the sample formats it supports.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.List;

public interface SampleSpecificationTypes {
	List<String> getListOfSupportedFormats();
}
