/*
 * Parses an SSR genotype cell into two SSR_Allele values and classifies it. valueOf accepts three
 * forms: an empty string (EMPTY), a run of digits, or two digit runs split by "/". Anything else
 * gives an empty Optional. The parsing constructors pad each allele to four digits and record
 * rawInput, the text that toString and getRawInput return. The Optional-taking predicates test the
 * parsed pair against MISSING and EMPTY, and return false for an empty Optional.
 */
package com.evlarix.gobiiqc.hapmap.types;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.evlarix.util.StringUtil;

/**
 * A pair of SSR alleles. rawInput is the left allele followed by the right allele, and it drives
 * toString. hashCode and compareTo ignore the order of the two alleles, as equals does.
 */
public class SSR_AllelePair implements Comparable<SSR_AllelePair>, DatasetTypeEnum {
	/**
	 * Eight zeros, which the string constructor splits into left and right alleles of "0000".
	 */
	private static final String MISSING_STRING = "00000000";
	
	public static final SSR_AllelePair MISSING = new SSR_AllelePair(MISSING_STRING);
	/**
	 * Built with createRaw, so both alleles and rawInput are empty strings with no padding.
	 * valueOf returns this object for empty input.
	 */
	public static final SSR_AllelePair EMPTY = SSR_AllelePair.createRaw("", "");
	
	private final SSR_Allele left;
	private final SSR_Allele right;
	
	private String rawInput;
	
	public static Optional<SSR_AllelePair> valueOf(String input) {
		if(input.isEmpty()) {
			return Optional.of(EMPTY);
		}
		if(StringUtil.containsOnlyDigits(input)) {
			// Digit runs are padded to eight characters and then split at four: "1230145" becomes
			// "01230145", giving "0123" and "0145". Any digits beyond eight end up in the right
			// allele.
			input = SSR_AllelePair.paddWithZeros(input, 8);
			SSR_AllelePair value = new SSR_AllelePair(input);
			return Optional.of(value);
		}
		// The slash form pads each side separately: "123/45" gives "0123" and "0045", with
		// rawInput "01230045".
		String[] split = input.split("/");
		if(split.length == 2
				&& StringUtil.containsOnlyDigits(split[0])
				&& StringUtil.containsOnlyDigits(split[1])
		) {
			SSR_AllelePair value = new SSR_AllelePair(split[0], split[1]);
			return Optional.of(value);
		}
		return Optional.empty();
	}
	
	private SSR_AllelePair(String left, String right) {
		final int length = 4;
		left = SSR_AllelePair.paddWithZeros(left, length);
		right = SSR_AllelePair.paddWithZeros(right, length);
		this.rawInput = left + right;
		this.left = new SSR_Allele(left);
		this.right = new SSR_Allele(right);
	}
	
	/**
	 * Skips the padding that the private constructors apply. EMPTY is built through this method.
	 */
	public static SSR_AllelePair createRaw(String left, String right) {
		return new SSR_AllelePair(
			new SSR_Allele(left),
			new SSR_Allele(right)
		);
	}
	
	public static String paddWithZeros(String left, final int length) {
		if(left.length() < length) {
			String paddedZeros = String.join("",
					IntStream.range(0, (length - left.length())).mapToObj(e -> "0").collect(Collectors.toList())
			);
			left = String.join("", paddedZeros, left);
		}
		return left;
	}
	
	public SSR_AllelePair(SSR_Allele left, SSR_Allele right) {
		this.rawInput = left.getValue() + right.getValue();
		this.left = left;
		this.right = right;
	}
	
	/**
	 * input must have at least four characters, or substring throws. valueOf always passes eight
	 * or more.
	 */
	private SSR_AllelePair(String input) {
		this.rawInput = input;
		this.left = new SSR_Allele(input.substring(0, 4));
		this.right = new SSR_Allele(input.substring(4));
	}
	
	@Override
	public String toString() {
		return rawInput;
	}
	
	@Override
	public int hashCode() {
		// Summing the two hashes gives the same result in either allele order.
		return left.getValue().hashCode() + right.getValue().hashCode();
	}
	
	private String lowValue() {
		String a = left.getValue();
		String b = right.getValue();
		return a.compareTo(b) <= 0 ? a : b;
	}
	
	private String highValue() {
		String a = left.getValue();
		String b = right.getValue();
		return a.compareTo(b) <= 0 ? b : a;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(! (o instanceof SSR_AllelePair)) return false;
		SSR_AllelePair other = (SSR_AllelePair) o;
		// Order-insensitive, so 01230145 equals 01450123. hashCode and compareTo are also
		// order-insensitive, so those two equal pairs hash and compare alike.
		return 
			getLeftAllele().equals(other.getLeftAllele())
				&& getRightAllele().equals(other.getRightAllele())
		|| 
			getLeftAllele().equals(other.getRightAllele())
				&& getRightAllele().equals(other.getLeftAllele());
	}
	
	public boolean isHeterozygous() {
		return !left.equals(right);
	}
	
	public SSR_Allele getLeftAllele() {
		return left;
	}
	
	public SSR_Allele getRightAllele() {
		return right;
	}

	public String getRawInput() {
		return rawInput;
	}
	
	@Override
	public int compareTo(SSR_AllelePair o) {
		// Sorts by the lower allele, then by the higher: 01450123 against 01230200 ties on "0123",
		// then "0145" is below "0200", so the first pair sorts first.
		int c = lowValue().compareTo(o.lowValue());
		return c != 0 ? c : highValue().compareTo(o.highValue());
	}
	
	/**
	 * Requires both alleles to be exactly four characters and the pair not to equal MISSING, so
	 * neither EMPTY nor MISSING is homozygous.
	 */
	public boolean isHomozygous() {
		
		return !this.equals(MISSING)
				&& left.getValue().length() == 4 && right.getValue().length() == 4
				&& left.equals(right);
	}
	
	/**
	 * MISSING counts as a pair value here. Only EMPTY and an empty Optional return false.
	 */
	public static boolean isPairValue(Optional<SSR_AllelePair> optional) {
		if(!optional.isPresent()) return false;
		SSR_AllelePair pair = optional.get();
		return !EMPTY.equals(pair);
	}
	
	public static boolean isEmpty(Optional<SSR_AllelePair> optional) {
		if(!optional.isPresent()) return false;
		return EMPTY.equals(optional.get());
	}
	
	public static boolean isMissing(Optional<SSR_AllelePair> optional) {
		if(!optional.isPresent()) return false;
		return MISSING.equals(optional.get());
	}
	
	public static boolean isHomozygous(Optional<SSR_AllelePair> optional) {
		if(!optional.isPresent()) return false;
		return optional.get().isHomozygous();
	}
	
	public static boolean isHeterozygous(Optional<SSR_AllelePair> optional) {
		if(!optional.isPresent()) return false;
		return optional.get().isHeterozygous();
	}
}
