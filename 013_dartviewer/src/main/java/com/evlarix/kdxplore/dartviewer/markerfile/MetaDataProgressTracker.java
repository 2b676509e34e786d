package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

/**
 * Gives information related to meta data progress
 */
public interface MetaDataProgressTracker extends BasicProgressTracker {
    /**
     * Names the metadata currently being processed.
     */
    public void setLabel(MetaDataName metaDataName);
}
