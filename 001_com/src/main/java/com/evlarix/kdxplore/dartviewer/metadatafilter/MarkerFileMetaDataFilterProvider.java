/*
 * Holds the marker file shared by MetaDataFilterProvider implementations and exposes it together
 * with its marker type.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;

/**
 * Base provider backed by one marker file. getMarkerType tolerates a null file.
 */
public abstract class MarkerFileMetaDataFilterProvider implements MetaDataFilterProvider {

    /**
     * Set once at construction and may be null; subclasses read it directly.
     */
    protected final MarkerData<?, ?> markerFile;

    public MarkerFileMetaDataFilterProvider(MarkerData<?, ?> markerFile) {
        this.markerFile = markerFile;
    }

    @Override
    public MarkerData<?, ?> getMarkerFile() {
        return markerFile;
    }

    @Override
    public MarkerType getMarkerType() {
        return markerFile != null ? markerFile.getMarkerType() : null;
    }

}
