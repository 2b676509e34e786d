/*
 * Contract for one marker file format: a probe that decides whether a file is in that format, and
 * a read that builds a MarkerFile while reporting to the given tracker.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;

import net.privozo.util.BackgroundRunner;

public interface MarkerFileReader {
	
	MarkerFile read(String appTitle, Window owner, File file, MarkerFile.ProgressTracker tracker, BackgroundRunner backgroundRunner) throws Exception;
	boolean isSupportedFormat(File file) throws FileNotFoundException;
}
