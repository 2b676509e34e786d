/*
 * Lists the field separators a marker file may use, pairing the character given by getFileString
 * and charValue with a label for the user; toString returns that label, so TAB shows as '<TAB>'.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum Delimiter {
    COMMA(',', ","),
    TAB('\t', "<TAB>"),
    SEMMI_COLON(';', ";");

    private final char character;
    private final String displayValue;

    Delimiter(char c, String displayValue) {
        this.character = c;
        this.displayValue = displayValue;
    }

    @Override
    public String toString() {
        return displayValue;
    }

    public String getFileString() {
        return "" + character;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Labels follow declaration order, so they line up with values().
     */
    public static List<String> getValuesAsString() {
        return Arrays.asList(values()).stream().map(Delimiter::toString).collect(Collectors.toList());
    }

    public char charValue() {
        return character;
    }
}
