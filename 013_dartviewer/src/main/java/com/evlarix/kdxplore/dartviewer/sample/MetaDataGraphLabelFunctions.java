/*
 * Declares two package-private operations: building graph data from original metadata plus ordered
 * markers and samples, and refreshing the graph labels.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.markerfile.OrderedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;

interface MetaDataGraphLabelFunctions {
	
	GraphData createGraphData(MetaData origData, OrderedMarkersAndSamples orderedMarkersAndSamples);
	void updateMetaDataGraphLabels();
	
}
