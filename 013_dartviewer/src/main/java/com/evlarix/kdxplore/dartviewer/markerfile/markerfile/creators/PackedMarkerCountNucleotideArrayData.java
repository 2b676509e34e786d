/*
 * Presents one marker of a CountGenotypicData, limited to a sample filter, through the
 * MarkerCountNucleotideArrayData interface. The constructor fetches the full and the non-missing
 * count arrays once, and the count getters answer from those arrays. getFilteredCallValues and
 * getNonMissingGenotypes instead query the genotypic data again on every call.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerCountNucleotideArrayData;

import java.util.List;

public class PackedMarkerCountNucleotideArrayData implements MarkerCountNucleotideArrayData {
	
	private final CountGenotypicData<PackedMarkerCountNucleotideArrayData, PackedSampleCountNucleotideArrayData> genotypicData;
	private final int markerIdx;
	private IndexFilter sampleIndexsToOutput;
	private final long[] nonMissingCounts;
	private final long[] counts;

	public PackedMarkerCountNucleotideArrayData(
			CountGenotypicData<PackedMarkerCountNucleotideArrayData, PackedSampleCountNucleotideArrayData> genotypicData,
			int markerIdx, 
			IndexFilter sampleIndexsToOutput) {
		this.genotypicData = genotypicData;
		this.markerIdx = markerIdx;
		this.sampleIndexsToOutput = sampleIndexsToOutput;
		this.nonMissingCounts = genotypicData.getNonMissingMarkerCounts(markerIdx, sampleIndexsToOutput);
		this.counts = genotypicData.getMarkerCounts(markerIdx, sampleIndexsToOutput);
	}

	@Override
	public long[] getNonMissingCounts() {
		return nonMissingCounts;
	}
	
	@Override
	public List<String> getFilteredCallValues() {
		return genotypicData.getFilteredMarkerCallValues(markerIdx, sampleIndexsToOutput);
	}

	@Override
	public int getDataCount() {
		return counts.length;
	}

	@Override
	public int getNoDataCount() {
		// Always zero here: every filtered sample falls into the data count, either as missing or
		// as non-missing.
		return 0;
	}

	@Override
	public int getUnexpectedCount() {
		return 0;
	}

	@Override
	public int getMissingCount() {
		// The missing samples are the difference between the two array lengths. For example, 10
		// filtered counts with 7 non-missing give 3.
		return counts.length - nonMissingCounts.length;
	}

	@Override
	public List<String> getNonMissingGenotypes() {
		return genotypicData.getNonMissingFilteredMarkerCallValues(markerIdx, sampleIndexsToOutput);
	}
}
