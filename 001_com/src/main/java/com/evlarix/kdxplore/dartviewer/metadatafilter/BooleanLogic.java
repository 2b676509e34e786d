/*
 * Ways to combine filter rules; term labels a choice and is null for Cancel.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

public enum BooleanLogic {
    AND("Conjunction"),
    OR("Disjunciton"),
    Cancel(null);

    public final String term;

    BooleanLogic(String term) {
        this.term = term;
    }

}
