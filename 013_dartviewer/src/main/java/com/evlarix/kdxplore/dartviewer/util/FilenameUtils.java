package com.evlarix.kdxplore.dartviewer.util;

public class FilenameUtils {

    /**
     * The text after the last dot of the file name, or "" when it has none: "a.b.png" gives "png".
     */
    public static String getExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        // A dot before the last '/' or '\' belongs to a directory, so "a.b/c" gives "".
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return dot > separator ? filename.substring(dot + 1) : "";
    }
}
