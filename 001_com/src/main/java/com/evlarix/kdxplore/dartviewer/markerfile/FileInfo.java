/*
 * Gives the parent directory and base name of a loaded file.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.io.File;

public interface FileInfo {
    File getParentFile();

    String getBasename();
}
