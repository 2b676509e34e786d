/*
 * Builds a MetaData from only the included rows of a graph's column. It copies the source's index
 * and name, then hands each included entry's string value to setValues, which derives the type and
 * statistics.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.MetaDataDisplayData;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class IncludedMetaData extends MetaData {

	public IncludedMetaData(GraphData graphData) {
		super(graphData.getMetaData().mmdIndex, graphData.getMetaData().getMetaDataName());

		List<String> values = new ArrayList<>();
		
		Iterable<Pair<Integer,MetaDataDisplayData>> includedData = graphData.getIncludedData();
		includedData.forEach( e -> {
			values.add( e.second.stringValue );
		});
		setValues(values);
	}

	
}
