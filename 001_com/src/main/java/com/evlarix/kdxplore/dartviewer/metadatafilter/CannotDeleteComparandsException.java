/*
 * Checked exception whose message holds the toString of each given filter tree node, one per line,
 * joined with newlines; an empty list gives an empty message.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import java.util.List;
import java.util.stream.Collectors;

public class CannotDeleteComparandsException extends Exception {

    public CannotDeleteComparandsException(List<MetaDataFilterTreeTableModel.MetaDataFilterNode> postComparands) {
        super(String.join(
                "\n",
                postComparands.stream()
                        .map(e -> e.toString())
                        .collect(Collectors.toList())));
    }
}
