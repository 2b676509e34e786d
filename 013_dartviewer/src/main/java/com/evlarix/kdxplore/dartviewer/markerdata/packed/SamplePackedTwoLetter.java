/*
 * Two-letter record that adds a hom bit array to the het and missing arrays of PackedTwoLetter.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.List;
import java.util.function.LongUnaryOperator;
import java.util.function.Predicate;

public class SamplePackedTwoLetter extends PackedTwoLetter implements PackedSample {

	/**
	 * Only compares the first two characters; "NN" is missing, not hom.
	 */
	public static final Predicate<String> HOM_PREDICATE = e -> {
		return  e.charAt(1) == e.charAt(0) && e.charAt(0) != MISSING_CHAR;
	};
	private final long[] packedHom;
	
	/**
	 * Builds a record straight from a list of calls, so callers need no parser. Entries are
	 * cleaned of "/", validated, then packed three times with BitMasks.packData, and count is the
	 * list length.
	 */
	public static SamplePackedTwoLetter create(List<String> genotypes) throws InvalidMarkerException {
		
		genotypes = cleanGenotypes(genotypes);
		// The allele pair is discarded; the call is made only for its InvalidMarkerException.
		getNucleotides(genotypes); // will throw exception if invalid
		long[] packedHet = createPackedHet(genotypes);
		long[] packedMissing = createPackedMissing(genotypes);
		long[] packedHom = BitMasks.packData(genotypes, HOM_PREDICATE);
		int count = genotypes.size();
		
		return new SamplePackedTwoLetter(packedHet, packedMissing, count, packedHom);
	}
	
	/**
	 * Same counting path as calcPackedHet, but over the hom bits.
	 */
	public int calcPackedHom(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
		return Util.applyCalc(indexsToOutput, longUnaryOperator, this.packedHom);
	}

	public SamplePackedTwoLetter(long[] packedHet, long[] packedMissing, int count, long[] packedHom) {
		super(packedHet, packedMissing, count);
		this.packedHom = packedHom;
	}

	public long[] getPackedHom() {
		return packedHom;
	}
	
}
