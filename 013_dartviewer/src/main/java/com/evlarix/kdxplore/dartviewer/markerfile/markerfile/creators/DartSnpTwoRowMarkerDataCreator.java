/*
 * Reads two-row SNP data into the same one-row codes and one-row recalculator used for one-row
 * files, under the label "DArT Two Row SNP". Its converter folds a ref-row value and a snp-row
 * value into one code, and splits a code back into the two row values. For the four valid codes,
 * the two directions are inverses of each other.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerdata.packed.CodomPackedGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart.DartSnpOneRowRecalculator;

public class DartSnpTwoRowMarkerDataCreator 
extends 
    AddableMarkerDataCreator<
		PackedMarkerSnpNucleotideArrayData, 
		PackedSampleSnpNucleotideArrayData, 
		DartSnpOneRowRecalculator<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData>,
		CodomPackedGenotypicData> {
	
	private static final String MISSING = "-";
	private static final String HET = "2";
	private static final String SNP = "1";
	private static final String REF = "0";

	public DartSnpTwoRowMarkerDataCreator() {
		super(
				new DartSnpOneRowRecalculator<>(
						REF, SNP, HET, MISSING),
				new CodomPackedGenotypicData(
						REF, SNP, HET, MISSING),
			"DArT Two Row SNP");
	}
	
	@Override
	public TwoRowConverter getTwoRowConverter() {
		return new TwoRowConverter() {
			@Override
			public String convert(String ref, String snp) throws InvalidMarkerException {
				// Only four pairs are accepted: (0,1) gives "1", (1,0) gives "0", (1,1) gives "2"
				// and (-,-) gives "-". Any other pair, including (0,0), breaks out to the
				// exception, whose message joins both values. A null ref throws
				// NullPointerException from the string switch.
				switch (ref) {
				case REF:
					switch (snp) {
					case SNP:
						return SNP;
					}
					break;
				case SNP:
					switch (snp) {
					case REF:
						return REF;
					case SNP:
						return HET;
					}
					break;
				case MISSING:
					switch (snp) {
					case MISSING:
						return MISSING;
					}
					break;
				}
				throw new InvalidMarkerException("Invliad marker: " + ref + snp);
			}
			
			@Override
			public String getRef(String oneRowValue) throws InvalidMarkerException {
				// Inverse of convert. For example, "0" splits into ref "1" and snp "0", which
				// convert maps back to "0", and "2" splits into "1" and "1".
				switch (oneRowValue) {
				case MISSING:
					return MISSING;
				case REF:
					return SNP;
				case SNP:
					return REF;
				case HET:
					return SNP;
				default:
					throw new InvalidMarkerException(oneRowValue);
				}
			}
			
			@Override
			public String getSnp(String oneRowValue) throws InvalidMarkerException {
				switch (oneRowValue) {
				case MISSING:
					return MISSING;
				case REF:
					return REF;
				case SNP:
					return SNP;
				case HET:
					return SNP;
				default:
					throw new InvalidMarkerException(oneRowValue);
				}
			}
		};
	}
}
