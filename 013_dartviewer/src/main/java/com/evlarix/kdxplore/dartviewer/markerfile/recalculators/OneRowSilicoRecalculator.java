/*
 * Binds the generic types of OneRowRecalculator to presence data. Marker-row recalculators take
 * MarkerPresenceNucleotideArrayData and sample-row recalculators take
 * SamplePresenceNucleotideArrayData. The constructor passes every argument unchanged to the
 * superclass.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import com.evlarix.kdxplore.dartviewer.markerfile.OneRowRecalculator;

import java.util.Map;

public abstract class OneRowSilicoRecalculator
		extends OneRowRecalculator<MarkerPresenceNucleotideArrayData, SamplePresenceNucleotideArrayData> {

	public OneRowSilicoRecalculator(String identifier, String name, String toolTip,
			Map<String, MetaDataRecalculator<String, MarkerPresenceNucleotideArrayData, ?>> markerMetaDataRecalculators,
			Map<String, MetaDataRecalculator<String, SamplePresenceNucleotideArrayData, ?>> sampleMetaDataRecalculators) {
		super(identifier, name, toolTip, markerMetaDataRecalculators, sampleMetaDataRecalculators);
	}
}
