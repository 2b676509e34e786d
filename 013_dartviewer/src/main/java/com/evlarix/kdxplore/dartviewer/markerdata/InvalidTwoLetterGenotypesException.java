/*
 * Checked exception carrying the rejected genotype list, joined with comma-space as the message
 * and kept as given for getGenotypes.
 */
package com.evlarix.kdxplore.dartviewer.markerdata;

import java.util.List;

public class InvalidTwoLetterGenotypesException extends Exception {
	private final List<String> genotypes;

	public InvalidTwoLetterGenotypesException(List<String> genotypes) {
		super(String.join(", ", genotypes));
		this.genotypes = genotypes;
	}

	public List<String> getGenotypes() {
		return genotypes;
	}
}
