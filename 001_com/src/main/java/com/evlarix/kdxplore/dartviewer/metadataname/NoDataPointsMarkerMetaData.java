/*
 * Marker-side NoDataPointsMetaData with the marker colour tag; its arguments go straight to
 * MetaData.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;

public class NoDataPointsMarkerMetaData extends NoDataPointsMetaData implements MarkerMetaDataName {
	
	public NoDataPointsMarkerMetaData(int initialarraySize, MetaDataName name) {
		super(initialarraySize, name);
	}

}
