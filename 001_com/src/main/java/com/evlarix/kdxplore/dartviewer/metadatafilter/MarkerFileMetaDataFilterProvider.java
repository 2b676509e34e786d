package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.markerfile.Format;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;

/**
 * Base provider backed by one marker file. getMarkerType tolerates a null file but getFormat does
 * not.
 */
public abstract class MarkerFileMetaDataFilterProvider implements MetaDataFilterProvider {

    protected final MarkerFile markerFile;

    public MarkerFileMetaDataFilterProvider(MarkerFile markerFile) {
        this.markerFile = markerFile;
    }

    @Override
    public Format getFormat() {
        return markerFile.getFileType();
    }

    @Override
    public MarkerFile getMarkerFile() {
        return markerFile;
    }

    @Override
    public MarkerType getMarkerType() {
        return markerFile != null ? markerFile.getMarkerType() : null;
    }

}
