/*
 * SNP genotypic data that can also be loaded row by row, with both array-view types narrowed to
 * SnpNucleotideArrayData.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.AddableGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerdata.SnpGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SnpNucleotideArrayData;

public interface AddableSnpGenotypicData<
		MarkerNAD extends SnpNucleotideArrayData,
				SampleNAD extends SnpNucleotideArrayData> extends SnpGenotypicData<MarkerNAD, SampleNAD>,
					AddableGenotypicData<MarkerNAD, SampleNAD> {

}
