package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A meta data column name with the values collected for it while a file is read.
 */
class MetaDataCollector {

    private final String name;

    private final List<String> entries;

    MetaDataCollector(String name) {
        this(name, new ArrayList<>());
    }

    /**
     * The list is kept as given, so values added through getEntries go into the caller's list.
     */
    MetaDataCollector(String name, List<String> entries) {
        this.name = name;
        this.entries = entries;
    }

    public String getName() {
        return name;
    }

    public List<String> getEntries() {
        return entries;
    }
}
