/*
 * Gives a table's summary as a list of pairs of a Stringify value and an entry.
 */
package com.evlarix.datatables.tables;

import com.evlarix.datatables.util.Pair;

import java.util.List;

public interface ResultsTableSummary<P extends Stringify, E> {

	List<Pair<P, E>> getResultsTableSummary();
	
}
