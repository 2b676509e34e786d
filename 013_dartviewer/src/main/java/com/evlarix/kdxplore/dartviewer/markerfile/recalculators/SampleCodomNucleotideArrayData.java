/*
 * Adds two homozygous counts to sample SNP data; each count also has a calc form that takes a
 * LongUnaryOperator filter.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.function.LongUnaryOperator;

public interface SampleCodomNucleotideArrayData extends SampleSnpNucleotideArrayData {

	int calcPackedHom1(LongUnaryOperator filter);

	int getHom1Count();

	int calcPackedHom2(LongUnaryOperator filter);

	int getHom2Count();
}
