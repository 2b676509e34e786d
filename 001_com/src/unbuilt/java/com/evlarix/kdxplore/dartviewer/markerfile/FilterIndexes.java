/*
 * Groups three lists of column indexes to output, named primary, secondary and post-primary, with
 * a recalculator parser and a dimension parser, so that they travel as one value. Each field is
 * final and is set once by the constructor.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParser;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParserDimension;

import java.util.List;

public class FilterIndexes {
    private final List<Integer> primaryIndexsToOutput;
    private final List<Integer> secondaryIndexsToOutput;
    private final List<Integer> postPrimaryIndexsToOutput;
    private final RecalculatorParser<?> recalculatorParser;
    private final RecalculatorParserDimension<?> recalculatorParserDimension;

    /**
     * Stores the given lists by reference without copying, so later changes made by the caller
     * show through the getters. No argument is checked, so nulls are accepted.
     */
    public FilterIndexes(List<Integer> primaryIndexsToOutput, List<Integer> secondaryIndexsToOutput, List<Integer> postPrimaryIndexsToOutput, RecalculatorParser<?> recalculatorParser, RecalculatorParserDimension<?> recalculatorParserDimension) {
        this.primaryIndexsToOutput = primaryIndexsToOutput;
        this.secondaryIndexsToOutput = secondaryIndexsToOutput;
        this.postPrimaryIndexsToOutput = postPrimaryIndexsToOutput;
        this.recalculatorParser = recalculatorParser;
        this.recalculatorParserDimension = recalculatorParserDimension;
    }

    public List<Integer> getPrimaryIndexsToOutput() {
        return primaryIndexsToOutput;
    }

    public List<Integer> getSecondaryIndexsToOutput() {
        return secondaryIndexsToOutput;
    }

    public List<Integer> getPostPrimaryIndexsToOutput() {
        return postPrimaryIndexsToOutput;
    }

    public RecalculatorParser<?> getRecalculatorParser() {
        return recalculatorParser;
    }    

    public RecalculatorParserDimension<?> getRecalculatorParserDimension() {
        return recalculatorParserDimension;
    }    
}
