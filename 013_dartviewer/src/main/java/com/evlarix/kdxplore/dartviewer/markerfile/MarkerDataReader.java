package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import net.privozo.util.BackgroundRunner;

/**
 * Interface to get <code>MarkerData</code> from an input stream.
 *
 */
public interface MarkerDataReader {

    /**
     * peek reports its outcome only by returning normally or by throwing one of the declared
     * exceptions.
     */
    public void peek(InputStreamReader inputStreamReader) throws InvalidMarkerDataFormatException, IOException, InvalidMarkerException;

    /**
     * LoadMarkerFileTask passes the file's name as basename and the file's folder as parentFile,
     * after initialising the tracker for that file.
     */
    public MarkerData<?,?> read(MarkerFileProgressTracker tracker,
                             BackgroundRunner backgroundRunner,
                             String basename,
                             File parentFile,
                             Window owner) throws Exception;
}
