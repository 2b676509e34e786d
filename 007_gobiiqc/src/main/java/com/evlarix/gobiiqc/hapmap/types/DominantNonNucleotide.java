/*
 * Maps the dominant marker codes "0", "1" and "N", plus the empty string, to enum constants and
 * classifies them. Three nested lists define the tiers: VALID_ALLELES holds ZERO and ONE,
 * DATA_ALLELES adds MISSING, and ALLELES adds EMPTY. The Optional-taking predicates test list
 * membership or a single constant, and return false for an empty Optional.
 */
package com.evlarix.gobiiqc.hapmap.types;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public enum DominantNonNucleotide implements DatasetTypeEnum {
	/** Zero */
	ZERO("0"),
	/** One */
	ONE("1"),
	/** Missing data */
	MISSING("N"),
	/** Empty. Represents no data */
	EMPTY("");	
	DominantNonNucleotide(final String v) {
		this.value = v;
	}
	
	/**
	 * The code text. toString returns it, so a constant prints as "0", "1", "N" or "".
	 */
	public final String value;
	
	@Override
	public String toString() {
		return value;
	}
	
	public static List<DominantNonNucleotide> VALID_ALLELES = Collections.unmodifiableList(
			Arrays.asList(DominantNonNucleotide.ZERO, DominantNonNucleotide.ONE)
		);
	
	public static List<DominantNonNucleotide> DATA_ALLELES = Collections.unmodifiableList(
		Arrays.asList(
			DominantNonNucleotide.ZERO,
			DominantNonNucleotide.ONE,
			DominantNonNucleotide.MISSING
		)
	);
	
	public static List<DominantNonNucleotide> ALLELES = Collections.unmodifiableList(
		Arrays.asList(
			DominantNonNucleotide.ZERO,
			DominantNonNucleotide.ONE,
			DominantNonNucleotide.MISSING,
			DominantNonNucleotide.EMPTY
		)
	);
	
	/**
	 * Delegates to the overload that takes the constant itself, so both overloads accept only ZERO
	 * and ONE.
	 */
	public static boolean isValidAllele(Optional<DominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return isValidAllele(optional.get());
	}
	
	public static boolean isAllele(Optional<DominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return ALLELES.contains(optional.get());
	}
	
	public static boolean isEmpty(Optional<DominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return EMPTY.equals(optional.get());
	}
	
	/**
	 * MISSING passes here but fails isValidAllele, and EMPTY fails both.
	 */
	public static boolean isDataAllele(Optional<DominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return DATA_ALLELES.contains(optional.get());
	}
	
	public static boolean isMissing(Optional<DominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return MISSING.equals(optional.get());
	}
	
	public static boolean isZero(Optional<DominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return ZERO.equals(optional.get());
	}
	
	public static boolean isOne(Optional<DominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return ONE.equals(optional.get());
	}

	public static boolean isValidAllele(DominantNonNucleotide t) {
		return VALID_ALLELES.contains(t);
	}
	
	/**
	 * Compares code strings rather than constants. Each constant has a distinct code, so this is
	 * true only for ZERO.
	 */
	public boolean isZero() {
		boolean equals = value.equals(DominantNonNucleotide.ZERO.value);
		return equals;
	}
	
	public boolean isOne() {
		boolean equals = value.equals(DominantNonNucleotide.ONE.value);
		return equals;
	}
}
