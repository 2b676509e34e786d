/*
 * Builds marker data for a selected variant set fetched through a BrAPI client, using a progress
 * tracker and a background runner supplied by the caller.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.brapi.v1.BrapiClient;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.VariantSet;

import java.awt.Window;

import net.privozo.util.BackgroundRunner;

public interface VariantSetReader {

	public MarkerData read(
			String idFilePrefix, 
			Window parentFrame,  
			BrapiClient brApiClient, 
			VariantSet selectedVs, 
			IntegerProgressTracker progressTracker,
			BackgroundRunner backgroundRunner
	) throws Exception;
}
