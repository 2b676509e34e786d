/*
 * Lets a table report summary rows, each pairing a stringifiable key with a value.
 */
package com.evlarix.datatables.tables;

import com.evlarix.util.Pair;

import java.util.List;

/**
 * P is bounded by Stringify, so every summary key can render itself as an array of strings.
 */
public interface ResultsTableSummary<P extends Stringify, E> {
    List<Pair<P, E>> getResultsTableSummary();
}
