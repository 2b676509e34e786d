/*
 * Records which of nRows rows are included, either all of them or a given index set, and maps a
 * position among the included rows back to its row index.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import java.util.HashSet;
import java.util.Set;

public class Included
{
    private final int nRows;

    private final Set<Integer> rowIndices;
    private final int[] includedRowIndex;

    static public Included createFullSet(int nRows) {
        return new Included(nRows, null);
    }

    static public Included createFor(int nRows, Set<Integer> rowIndices) {
        return new Included(nRows, rowIndices);
    }

    private Included(int nRows, Set<Integer> indices) {

        this.nRows = nRows;

        int[] includedRowIndex = null;
        if (indices == null) {
            this.rowIndices = null;
        }
        else {
        	this.rowIndices = new HashSet<>(indices.size());
            this.rowIndices.addAll(indices);
            // Needs nRows and rowIndices to be assigned already. Only the size is compared, so a
            // set as large as nRows counts as all rows and gets no array.
            if (! containsAllRows()) {
                // Example: nRows 5 and the set {3, 1} give the array [1, 3], in ascending row
                // order.
                includedRowIndex = new int[getIncludedValueCount()];
                int i = -1;
                for (int rowIndex = 0 ; rowIndex < nRows ; ++rowIndex) {
                    if (this.rowIndices.contains(rowIndex)) {
                        includedRowIndex[++i] = rowIndex;
                    }
                }
            }
        }
        this.includedRowIndex = includedRowIndex;
    }

    public boolean containsIndex(int rowIndex) {
        return rowIndices == null ? true : rowIndices.contains(rowIndex);
    }

    public boolean containsAllRows() {
        return rowIndices == null || rowIndices.size() == nRows;
    }

    public int getIncludedValueCount() {
        return rowIndices != null ? rowIndices.size() : nRows;
    }

    /**
     * Without an array the row comes back unchanged. With one, a position past its end gives null,
     * for example 2 with the array [1, 3].
     */
    public Integer getIncludedRowIndex(int row) {
        Integer result = null;
        if (includedRowIndex == null) {
            result = row;
        }
        else if (row < includedRowIndex.length) {
            result = includedRowIndex[row];
        }
        return result;
    }
}
