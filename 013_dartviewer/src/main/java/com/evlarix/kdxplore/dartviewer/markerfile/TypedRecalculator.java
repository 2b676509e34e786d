/*
 * Recomputes a metadata value of type T from one array's data and its previous value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

public interface TypedRecalculator<T, GENOTYPE, NAD extends NucleotideArrayData<GENOTYPE>> {
	public Class<T> getTClass();

	public T getRecalculatedMetaDataValue(NAD mark, T prev);
}
