package com.evlarix.kdxplore.dartviewer;

/**
 * Allows running the jar from the command line without
 * any command line arguments.
 */
public class Main {
    /** Application version string */
    public static final String VERSION = "0.1.4.alpha";

    /** Application name */
    public static final String APP_NAME = "DartView";
    
    /**
     * Simply displays the application name and version.
     * @param args unused
     */
    public static void main(String[] args) {
        // Prints one line built from the name and version, for example "DartView version
        // 0.1.4.alpha"; args are ignored.
        System.out.println(APP_NAME+" version " + VERSION);
    }
}
