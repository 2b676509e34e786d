/*
 * Hapmap-style base recalculator for string call data. It forwards its constructor arguments
 * unchanged to OneRowRecalculator and fixes the labels it returns for the reference, alternative
 * and minor allele under the RefAndAlt and MinorAllele interfaces.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.kdxplore.dartviewer.markerfile.OneRowRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MinorAllele;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.RefAndAlt;

import java.util.Map;

public abstract class HapmapRecalculator<
		MarkerNAD extends NucleotideArrayData<String>,
		SampleNAD extends NucleotideArrayData<String>>
	extends OneRowRecalculator<MarkerNAD, SampleNAD>
	implements MinorAllele, RefAndAlt {

	public HapmapRecalculator(String markerType, String name, String tooltip,
			Map<String, MetaDataRecalculator<String, MarkerNAD, ?>> markerMetaDataRecalculators,
			Map<String, MetaDataRecalculator<String, SampleNAD, ?>> sampleMetaDataRecalualtors) {
		super(markerType, name, tooltip, markerMetaDataRecalculators, sampleMetaDataRecalualtors);
	}

	/**
	 * Fixed strings shared by every subclass unless a subclass overrides these methods.
	 */
	@Override
	public String getRefAlleleLabel() {
		return "Hom_1_class";
	}

	@Override
	public String getAltAlleleLabel() {
		return "Hom_2_class";
	}


	@Override
	public String getMinorAlleleDisplayName() {
		return "Minor_allele";
	}

}
