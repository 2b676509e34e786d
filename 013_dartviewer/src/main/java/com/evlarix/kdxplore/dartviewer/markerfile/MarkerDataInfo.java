package com.evlarix.kdxplore.dartviewer.markerfile;

import java.io.File;

public interface MarkerDataInfo {
    /**
     * @return Return the file where this graphics data was created or loaded from.
     */
    File getParentFile();

    /**
     * MarkerDataPeek carries the same basename and parent file without implementing this
     * interface.
     */
    String getBasename();
}
