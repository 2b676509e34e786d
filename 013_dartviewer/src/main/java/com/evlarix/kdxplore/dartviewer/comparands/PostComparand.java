package com.evlarix.kdxplore.dartviewer.comparands;

import java.util.List;

/**
 * A {@link Comparand} applied after the meta data comparands, to the non-missing genotypes of a
 * row. It is stored in an export file by its name.
 */
public abstract class PostComparand extends Comparand {

    private final String name;

    public PostComparand(String name) {
        this.name = name;
    }

    /**
     * @return true when the row should be excluded
     */
    public abstract boolean evaluate(List<String> nonMissingGenotypes);

    @Override
    public String toExportCsvString(String delim) {
        // Only the name is written and the delimiter is not used, so the name alone identifies the
        // comparand in the file.
        return name;
    }
}
