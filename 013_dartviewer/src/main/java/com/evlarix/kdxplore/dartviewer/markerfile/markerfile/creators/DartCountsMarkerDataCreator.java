/*
 * Wires a DartCountsRecalculator to a fresh CountsPackedGenotypicData under the label "DArT
 * Counts". It also supplies a two-row converter. The converter joins a ref count row and a snp
 * count row into one-row count text through CountsMarker.format, and splits that text back with
 * CountsMarker.getRef and getSnp.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartCountsRecalculator;

public class DartCountsMarkerDataCreator
extends 
    AddableMarkerDataCreator<
			PackedMarkerCountsNucleotideArrayData, 
			PackedSampleCountsNucleotideArrayData, 
			DartCountsRecalculator<
				PackedMarkerCountsNucleotideArrayData, 
				PackedSampleCountsNucleotideArrayData>,
			CountsPackedGenotypicData>
{
	public DartCountsMarkerDataCreator() {
		super(new DartCountsRecalculator<>(), new CountsPackedGenotypicData(), "DArT Counts");
	}

	@Override
	public TwoRowConverter getTwoRowConverter() {
		return new TwoRowConverter() {
			
			@Override
			public String convert(String ref, String snp) throws InvalidMarkerException {
				long refLong;
				// Each row is parsed on its own, so the exception names the text that failed. For
				// example, ref "12" with snp "x" throws InvalidMarkerException("x"). Blank text
				// also fails Long.parseLong.
				try {
					refLong = Long.parseLong(ref);
				} catch (NumberFormatException e) {
					throw new InvalidMarkerException(ref);
				}
				long snpLong;
				try {
					snpLong = Long.parseLong(snp);
				} catch (NumberFormatException e) {
					throw new InvalidMarkerException(snp);
				}
				return CountsMarker.format(refLong, snpLong);
			}
			
			@Override
			public String getRef(String oneRowValue) throws InvalidMarkerException {
				return CountsMarker.getRef(oneRowValue);
			}
			
			@Override
			public String getSnp(String oneRowValue) throws InvalidMarkerException {
				return CountsMarker.getSnp(oneRowValue);
			}
		};
	}
}
