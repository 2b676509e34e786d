/*
 * Supplies filtered values at a position along one axis, plus the missing value.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculator;

import java.util.Collection;
import java.util.List;

public interface RecalculatorParserDimension<T> {
	List<T> getFiltered(int pos, Collection<Integer> rowFilter);

	T getMissing();
}
