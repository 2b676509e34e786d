/*
 * Holds one sample's genotype summary over packed SNP data. The constructor asks the shared
 * genotypic data for heterozygous and homozygous counts over the filtered markers, then derives
 * the data and marker totals from them. All counts are fixed at construction, so the getters just
 * return stored values.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.SnpGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleSnpNucleotideArrayData;

import java.util.function.LongUnaryOperator;

public class PackedSampleSnpNucleotideArrayData
	extends PackedSampleNucleotideArrayData<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData>
	implements SampleSnpNucleotideArrayData
{
	private final int dataCount;
	private final int hetCount;
	private final int homCount;
	private final int markerCount;

	protected final SnpGenotypicData<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData> genotypicData;
	
	private int noDataCount;
	private int unexpectedCount;

	
	public PackedSampleSnpNucleotideArrayData(SnpGenotypicData<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData> genotypicData, int sampleIdx, IndexFilter markerIndexsToOutput) {

		super(genotypicData, sampleIdx, markerIndexsToOutput);
		
		// This must be assigned before the two calc calls below, because both read this field;
		// moving it after them would throw NullPointerException.
		this.genotypicData = genotypicData;

		this.hetCount = calcPackedHet(NucleotideArrayData.DEFAULT_LONG_OPERAND);
		this.homCount = calcPackedHom(NucleotideArrayData.DEFAULT_LONG_OPERAND);
		this.dataCount = hetCount + homCount;
		// missingCount comes from the superclass constructor; for example, 40 het plus 500 hom
		// plus 10 missing gives dataCount 540 and markerCount 550.
		this.markerCount = dataCount + missingCount;

		// Nothing in this class changes these two counts afterwards, so their getters return 0.
		noDataCount = 0;
		unexpectedCount = 0;

	}

	@Override
	public int calcPackedHet(LongUnaryOperator unpackOperator) {
		return genotypicData.calcSamplePackedHet(sampleIdx, markerIndexsToOutput, unpackOperator);
	}

	@Override
	public int calcPackedHom(LongUnaryOperator unpackOperator) {
		return genotypicData.calcSamplePackedHom(sampleIdx, markerIndexsToOutput, unpackOperator);
	}
	
	@Override
	public int getDataCount() {
		return dataCount;
	}

	@Override
	public int getHetCount() {
		return hetCount;
	}

	@Override
	public int getHomCount() {
		return homCount;
	}

	@Override
	public int getNoDataCount() {
		return noDataCount;
	}

	@Override
	public int getUnexpectedCount() {
		return unexpectedCount;
	}

	@Override
	public int getMarkerCount() {
		return markerCount;
	}
}
