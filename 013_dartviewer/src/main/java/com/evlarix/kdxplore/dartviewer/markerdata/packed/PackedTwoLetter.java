/*
 * Holds one column of calls as two bit arrays, one bit per entry, marking het and missing calls.
 * It also has static helpers that clean and validate two-letter calls such as "AG" or "A/G".
 * Subclasses build the arrays with these helpers. Counting over a filtered index set goes through
 * Util.applyCalc, while isMissing reads a single bit.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;
import com.evlarix.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.LongUnaryOperator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class PackedTwoLetter {

	protected static final Character DIAG = '/';
	public static final char MISSING_CHAR = 'N';
	public static final String MISSING = "" + MISSING_CHAR + MISSING_CHAR;
	public static final String MISSING_DIAG = "" + MISSING_CHAR + DIAG + MISSING_CHAR;
	protected static final Predicate<String> NON_MISSING_PREDICATE = e -> !e.equals(MISSING);
	protected static final Set<Character> VALID_NUCLEOTIDES = new HashSet<>(Arrays.asList('A', 'G', 'C', 'T', '+', '-'));
	protected static long[] BIT_MASKS = BitMasks.BIT_MASKS;
	/**
	 * Each call needs at least two characters; "AN" is neither het nor missing here, because one
	 * side is N.
	 */
	public static final Predicate<String> HET_PREDICATE = e -> {
		return  e.charAt(1) != e.charAt(0) && e.charAt(1) != MISSING_CHAR && e.charAt(0) != MISSING_CHAR;
	};
	/**
	 * Matches both the raw "N/N" and the cleaned "NN" form.
	 */
	public static final Predicate<String> MISSING_PREDICATE = e -> e.equals(MISSING) || e.equals(MISSING_DIAG);
	private final long[] packedHet, packedMissing;
	private final int count, countPacked;

	/**
	 * Counts alleles over the distinct calls, not over samples: ["AA","AA","AG","NN"] becomes {AA,
	 * AG}, which gives A:3 and G:1. Any character outside VALID_NUCLEOTIDES throws, so a
	 * half-missing call such as "AN" rejects the whole set. With no non-missing calls, both sides
	 * of the pair are null.
	 */
	protected static Pair<Character,Character> getNucleotides(Collection<String> genotypes) throws InvalidMarkerException {
		Set<String> distinct = genotypes.stream().distinct().collect(Collectors.toSet());
		distinct.remove(MISSING);
		distinct.remove(MISSING_DIAG);
		List<Character> alleles = distinct.stream().map(e -> {
			return Arrays.asList(e.split("")).stream().map(ee -> ee.charAt(0)).collect(Collectors.toList());
		}).flatMap(Collection::stream).filter(e -> e != DIAG).collect(Collectors.toList());
		Map<Character, Long> uniqueFrequencies = Util.getUniqueFrequencies(alleles);
		boolean invalid = uniqueFrequencies.keySet().stream().anyMatch(e -> !VALID_NUCLEOTIDES.contains(e));
		if (invalid) {
			throw new InvalidMarkerException(distinct);
		}
		if (!uniqueFrequencies.isEmpty()) {
			Optional<Character> firstAlleleO = Util.getHighestCountElement(uniqueFrequencies);
			if (firstAlleleO.isPresent()) {
				Character firstAllele = firstAlleleO.get();
				// The first pick is removed so that the second lookup returns a different allele,
				// or nothing if only one allele was seen.
				uniqueFrequencies.remove(firstAllele);
				Optional<Character> secondAllele = Util.getHighestCountElement(uniqueFrequencies);
				if (secondAllele.isPresent()) {
					return Pair.of(firstAllele, secondAllele.get());
				}
				return Pair.of(firstAllele, null);
			}
		}
		return Pair.of(null, null);
	}

	public PackedTwoLetter(long[] packedHet, long[] packedMissing, int count) {
		this.packedHet = packedHet;
		this.packedMissing = packedMissing;
		this.count = count;
		// Number of 64-bit words, not genotypes; count holds the genotype total.
		countPacked = packedHet.length;
	}

	protected static List<String> cleanGenotypes(List<String> genotypes) {
		return genotypes.stream().map(e -> {
			// Turns "A/G" into "AG"; every entry must have at least two characters or charAt
			// throws.
			if (e.charAt(1) == DIAG) {
				return "" + e.charAt(0) + e.charAt(2);
			} else {
				return e;
			}
		}).collect(Collectors.toList());
	}

	protected static long[] createPackedMissing(List<String> genotypes) {
		return BitMasks.packData(genotypes, MISSING_PREDICATE);
	}
	
	protected static long[] createPackedHet(List<String> genotypes) {
		return BitMasks.packData(genotypes, HET_PREDICATE);
	}
	
	public long[] getPackedHet() {
		return packedHet;
	}
	
	public long[] getPackedMissing() {
		return packedMissing;
	}
	
	public int getCount() {
		return count;
	}

	public int getCountPacked() {
		return countPacked;
	}

	public int calcPackedHet(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
		return Util.applyCalc(indexsToOutput, longUnaryOperator, this.packedHet);
	}

	public int calcPackedMissing(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
		return Util.applyCalc(indexsToOutput, longUnaryOperator, this.packedMissing);
	}

	public boolean isMissing(Integer idx) {
		// For example, idx 70 reads word 1 at bit slot 6.
		int packedIdx = (int)Math.floor(idx / 64.0);
		int packedModulo = idx % 64;
		long mask = BIT_MASKS[packedModulo];
		return (packedMissing[packedIdx] & mask) != 0;
	}

}
