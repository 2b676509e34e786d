/*
 * Maps the codominant genotype codes "0", "1", "2" and "N", plus the empty string, to enum
 * constants and classifies them. lookup turns a raw cell string into an Optional constant, and the
 * Optional-taking predicates then test that result. Three nested lists set the tiers:
 * VALID_ALLELES holds the three genotypes, DATA_ALLELES adds MISSING, and ALLELES adds EMPTY.
 */
package com.evlarix.gobiiqc.hapmap.types;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public enum CodominantNonNucleotide implements DatasetTypeEnum {
	/** homozygous 1 */
	HOM1("0"),
	/** heterozygous */
	HET("1"),
	/** homozygous 2 */
	HOM2("2"),
	/** Missing data */
	MISSING("N"),
	/** Empty. Represents no data */
	EMPTY("");
	
	/**
	 * The code text as it appears in the data. toString returns it, so a constant prints as its
	 * code, such as "1" for HET.
	 */
	public final String value;
	
	CodominantNonNucleotide(String v) {
		this.value = v;
	}
	
	public boolean isHeterozygous() {
		return equals(HET);
	}
	
	public boolean isHomozygous() {
		return equals(HOM1) || equals(HOM2);
	}
	
	private static final String ALTERNATE_MISSING_VALUE = "-";
	
	/**
	 * Checks "-" first because no constant carries it, then scans values() for an exact match: "2"
	 * gives HOM2, "" gives EMPTY and "x" gives an empty Optional. s must not be null, since
	 * s.equals is called on it.
	 */
	public static Optional<CodominantNonNucleotide> lookup( String s) {
		if(ALTERNATE_MISSING_VALUE.equals(s)) return Optional.of(MISSING);
		for(CodominantNonNucleotide v : CodominantNonNucleotide.values()) {
			if(s.equals(v.value)) return Optional.of(v);
		}
		return Optional.empty();
	}
	
	/**
	 * Holds only the genotypes, so isValidAllele rejects both "N" and "-".
	 */
	public static List<CodominantNonNucleotide> VALID_ALLELES = Collections.unmodifiableList(
		Arrays.asList(
			CodominantNonNucleotide.HOM1,
			CodominantNonNucleotide.HET,
			CodominantNonNucleotide.HOM2
		)
	);
	
	/**
	 * Genotypes plus MISSING, so a "-" or "N" cell counts as data but an empty cell does not.
	 */
	public static List<CodominantNonNucleotide> DATA_ALLELES = Collections.unmodifiableList(
		Arrays.asList(
			CodominantNonNucleotide.HOM1,
			CodominantNonNucleotide.HET,
			CodominantNonNucleotide.HOM2,
			CodominantNonNucleotide.MISSING
		)
	);
	
	public static List<CodominantNonNucleotide> ALLELES = Collections.unmodifiableList(
		Arrays.asList(
			CodominantNonNucleotide.HOM1,
			CodominantNonNucleotide.HET,
			CodominantNonNucleotide.HOM2,
			CodominantNonNucleotide.MISSING,
			CodominantNonNucleotide.EMPTY
		)
	);
	
	/**
	 * An empty Optional, as lookup returns for unknown text, yields false here and in each
	 * Optional-taking predicate below.
	 */
	public static boolean isValidAllele(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return VALID_ALLELES.contains(optional.get());
	}
	
	public static boolean isDataAllele(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return DATA_ALLELES.contains(optional.get());
	}
	
	public static boolean isAllele(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return ALLELES.contains(optional.get());
	}
	
	public static boolean isEmpty(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return CodominantNonNucleotide.EMPTY.equals(optional.get());
	}
	
	public static boolean isMissing(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return CodominantNonNucleotide.MISSING.equals(optional.get());
	}
	
	public static boolean isHom1(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return CodominantNonNucleotide.HOM1.equals(optional.get());
	}
	
	public static boolean isHet(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return CodominantNonNucleotide.HET.equals(optional.get());
	}
	
	public static boolean isHom2(Optional<CodominantNonNucleotide> optional) {
		if(!optional.isPresent()) return false;
		return CodominantNonNucleotide.HOM2.equals(optional.get());
	}
	
	/**
	 * Static counterpart of isHomozygous. c must not be null.
	 */
	public static boolean isHom(CodominantNonNucleotide c) {
		return c.equals(HOM1) || c.equals(HOM2);
	}
	
	public static boolean isHet(CodominantNonNucleotide c) {
		return c.equals(HET);
	}

	public boolean isMissing() {
		return equals(MISSING);
	}
	
	@Override
	public String toString() {
		return value;
	}
}
