/*
 * A MarkerDataReader that accepts nothing: peek rejects every input with
 * InvalidMarkerDataFormatException, and read always throws a RuntimeException, so no data is ever
 * produced.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import net.privozo.util.BackgroundRunner;

public class TableReader implements MarkerDataReader {

	@Override
	public void peek(InputStreamReader isr) throws InvalidMarkerDataFormatException, IOException
	{
		throw new InvalidMarkerDataFormatException();

	}

	@Override
	public MarkerData<?,?> read(MarkerFileProgressTracker markerFileProgressTracker, BackgroundRunner backgroundRunner, String idFilePrefix, File dir,
			Window parentFrame) throws Exception 
	{
		throw new RuntimeException("NYI");
	}

}
