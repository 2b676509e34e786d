/*
 * Combines a reference value with a SNP value into one string, either singly or across two lists.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;

import java.util.ArrayList;
import java.util.List;

public interface TwoRowConverter {
	String convert(String ref, String snp) throws InvalidMarkerException;

	default List<String> convert(List<String> ref, List<String> snp) throws InvalidMarkerException {
		// Values are paired by index over ref's size; a shorter snp list throws
		// IndexOutOfBoundsException, and the first invalid pair aborts the whole list.
		List<String> converted = new ArrayList<>(ref.size());
		for (int i=0; i<ref.size(); ++i) {
			converted.add(convert(ref.get(i), snp.get(i)));
		}
		return converted;
	}

	public String getRef(String refSnp) throws InvalidMarkerException;
	public String getSnp(String refSnp) throws InvalidMarkerException;
}
