/*
 * Holds a genotype string split into left and right halves and delegates equality to an Equals
 * strategy that each subclass supplies. TwoLetterNonPhased and TwoLetterPhased build their
 * constants and allele lists on this class.
 */
package com.evlarix.gobiiqc.hapmap.types;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TwoLetter implements DatasetTypeEnum {
	interface Equals {
		public boolean equals(TwoLetter first, TwoLetter second);
	}
	
	public static final TwoLetterNonPhased MISSING = new TwoLetterNonPhased("NN");
	
	
	public final String value;
	public final Equals equals;
	public final String leftAllele;
	public final String rightAllele;
	
	public TwoLetter create(String newValue) {
		return new TwoLetter(newValue, this.equals);
	}
	
	/**
	 * The value is cut at length / 2: "AC" gives "A" and "C", "ABC" gives "A" and "BC", and ""
	 * gives two empty halves.
	 */
	public TwoLetter(String value, Equals equals) {
		this.value = value;
		this.equals = equals;
		int half = value.length() / 2;
		leftAllele = value.substring(0, half);
		rightAllele = value.substring(half, value.length());
	}
	
	public boolean isHomozygous() {
		return leftAllele.equals(rightAllele);
	}
	
	public boolean isHeterozygous() {
		return !leftAllele.equals(rightAllele);
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Calls the receiver's strategy with the argument first and the receiver second, so the
	 * receiver's subclass decides the result.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TwoLetter) {
			return equals.equals((TwoLetter) obj, this);
		}
		return false;
	}
	
	@Override
	public String toString() {
		return this.value;
	}

	public String getLeftAllele() {
		return this.leftAllele;
	}

	public String getRightAllele() {
		return this.rightAllele;
	}

	/**
	 * Builds a new set on each call holding "NN" and each of A, C, T and G paired with N on either
	 * side, such as "AN" and "NA".
	 */
	public static Set<TwoLetter> getMissingVariants() {
		Set<TwoLetter> missingVariants = new HashSet<>();
		missingVariants.add(MISSING);
		List<String> alleles = Arrays.asList("A", "C", "T", "G");
		for(String allele : alleles) {
			missingVariants.add(new TwoLetterNonPhased(allele + "N"));
			missingVariants.add(new TwoLetterNonPhased("N" + allele));
		}
		return missingVariants;
	}
}
