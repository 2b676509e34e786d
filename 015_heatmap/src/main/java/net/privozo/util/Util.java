/*
 * Detects macOS from the os.name property; unset means false.
 */
package net.privozo.util;

public class Util {

    private Util() {
    }

    public static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
