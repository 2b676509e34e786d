/*
 * A PackedCodom that also holds three hom bit arrays. Each counting method passes one of them to
 * Util.applyCalc with a filtered index set and an operator.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;

import java.util.function.LongUnaryOperator;

public class SamplePackedCodom extends PackedCodom implements PackedSample {

	private final long[] packedHom1, packedHom2, packedHom;

	/**
	 * Takes count first, unlike the parent constructor, which receives it last.
	 */
	public SamplePackedCodom(int count, long[] packedHet, long[] packedMissing, long[] packedHom, long[] packedHom1, long[] packedHom2) {
		super(packedHet, packedMissing, count);
		this.packedHom = packedHom;
		this.packedHom1 = packedHom1;
		this.packedHom2 = packedHom2;
	}
	
	public int calcPackedHom(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
		return Util.applyCalc(indexsToOutput, longUnaryOperator, this.packedHom);
	}

	public int calcPackedHom1(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
		return Util.applyCalc(indexsToOutput, longUnaryOperator, this.packedHom1);
	}

	public int calcPackedHom2(IndexFilter indexsToOutput, LongUnaryOperator longUnaryOperator) {
		return Util.applyCalc(indexsToOutput, longUnaryOperator, this.packedHom2);
	}

}
