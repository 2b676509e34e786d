/*
 * Wraps one SSR allele size as a string that valueOf left-pads with zeros to at least four digits.
 * Equality, hashing and ordering all come from that string.
 */
package com.evlarix.gobiiqc.hapmap.types;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.evlarix.util.StringUtil;

public class SSR_Allele implements Comparable<SSR_Allele>, DatasetTypeEnum {
	private final String value;
	
	/**
	 * Input that StringUtil.containsOnlyDigits rejects yields an empty Optional. Shorter digit
	 * runs are padded, so "12" becomes "0012", and longer input is kept unchanged.
	 */
	public static Optional<SSR_Allele> valueOf(String input) {
		if(StringUtil.containsOnlyDigits(input)) {
			if(input.length() < 4) {
				String paddedZeros = String.join("",
					IntStream.range(0, (4 - input.length()))
					.mapToObj(e -> "0")
					.collect(Collectors.toList()));
				input = String.join("", paddedZeros, input);
			}
			return Optional.of(new SSR_Allele(input));
		}
		return Optional.empty();
	}
	
	public SSR_Allele(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
	
	@Override
	public int hashCode() {
		return value.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(! (o instanceof SSR_Allele)) return false;
		SSR_Allele other = (SSR_Allele) o;
		return value.equals(other.value);
	}
	
	/**
	 * Plain string order, which matches numeric order only for equal lengths: "0099" sorts before
	 * "0100".
	 */
	@Override
	public int compareTo(SSR_Allele o) {
		return value.compareTo(o.value);
	}

	public String getValue() {
		return value;
	}	
}
