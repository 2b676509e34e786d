/*
 * Binds the generic types of OneRowRecalculator to SNP data. Marker-row recalculators take
 * MarkerSnpNucleotideArrayData and sample-row recalculators take SampleSnpNucleotideArrayData. The
 * constructor passes every argument unchanged to the superclass.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import com.evlarix.kdxplore.dartviewer.markerfile.OneRowRecalculator;

import java.util.Map;

public abstract class OneRowSnpRecalculator
		extends OneRowRecalculator<MarkerSnpNucleotideArrayData, SampleSnpNucleotideArrayData> {

	public OneRowSnpRecalculator(String identifier, String name, String toolTip,
			Map<String, MetaDataRecalculator<String, MarkerSnpNucleotideArrayData, ?>> markerMetaDataRecalculators,
			Map<String, MetaDataRecalculator<String, SampleSnpNucleotideArrayData, ?>> sampleMetaDataRecalculators) {
		super(identifier, name, toolTip, markerMetaDataRecalculators, sampleMetaDataRecalculators);
	}
}
