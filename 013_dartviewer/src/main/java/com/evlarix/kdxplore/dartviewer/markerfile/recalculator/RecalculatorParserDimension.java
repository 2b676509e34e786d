/*
 * One axis of the genotype data: builds a filtered view for one index and gives the missing
 * genotype string.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculator;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

public interface RecalculatorParserDimension<NAD extends NucleotideArrayData<String>> {

    NAD getFiltered(int idx, IndexFilter indexsToOutput);

    String getMissing();

}
