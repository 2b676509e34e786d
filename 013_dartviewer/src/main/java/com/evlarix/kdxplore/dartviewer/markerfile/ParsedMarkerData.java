/*
 * Bundles the results of parsing a marker file: marker and sample metadata paired with their file
 * names, the genotypic data, the padding rows, the delimiter, whether a sample header was present,
 * and the recalculator. The type parameters tie the genotypic data and the recalculator to the
 * same marker and sample array types. Values are set once in the constructor and handed back as
 * given, so the lists stay shared with whoever built them.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.GenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.util.Pair;

import java.util.List;

public class ParsedMarkerData<
		MarkerNAD extends NucleotideArrayData<String>, 
		SampleNAD extends NucleotideArrayData<String>, 
		GD extends GenotypicData<MarkerNAD, SampleNAD>, 
		R extends Recalculator<MarkerNAD, SampleNAD>> {
	
	private final List<Pair<FileMetaDataName,MetaData>> markerMetaData;
	private final List<Pair<FileMetaDataName, MetaData>> sampleMetaData;

	private final GD genotypicData;
	private final List<List<String>> padding;
	private final Delimiter delimiter;
	private final boolean sampleHeaderIncluded;
	private final R recalculator;

	public ParsedMarkerData(
			List<Pair<FileMetaDataName, MetaData>> markerMetaData,
			List<Pair<FileMetaDataName, MetaData>> sampleMetaData, 
			GD genotypicData, 
			List<List<String>> padding,
			Delimiter delimiter, 
			boolean sampleHeaderIncluded,
			R recalculator) 
	{
		this.markerMetaData = markerMetaData;
		this.sampleMetaData = sampleMetaData;
		this.genotypicData = genotypicData;
		// Each inner list is one row of cells; no copy is taken, so later changes to the passed
		// lists show through the getters.
		this.padding = padding;
		this.delimiter = delimiter;
		this.sampleHeaderIncluded = sampleHeaderIncluded;
		this.recalculator = recalculator;
	}

	public List<Pair<FileMetaDataName, MetaData>> getMarkerMetaData() {
		return markerMetaData;
	}

	public List<Pair<FileMetaDataName, MetaData>> getSampleMetaData() {
		return sampleMetaData;
	}

	public GD getGenotypicData() {
		return genotypicData;
	}

	public List<List<String>> getPadding() {
		return padding;
	}

	public Delimiter getDelimiter() {
		return delimiter;
	}

	public boolean isSampleHeaderIncluded() {
		return sampleHeaderIncluded;
	}

	public R getRecalculator() {
		return recalculator;
	}
}
