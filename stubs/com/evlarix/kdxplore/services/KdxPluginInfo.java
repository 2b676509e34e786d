/*
 * Stand-in for the host desktop program's plug-in API, which is not in this tree and can't be had:
 * what the host tells a plug-in about its place on the user's machine.
 */
package com.evlarix.kdxplore.services;

import java.io.File;

public interface KdxPluginInfo {

    /** The folder where the plug-in keeps its settings. */
    File getApplicationFolder();
}
