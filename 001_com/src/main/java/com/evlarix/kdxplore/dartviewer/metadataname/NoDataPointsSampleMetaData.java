/*
 * Sample-side NoDataPointsMetaData with the sample colour tag; its arguments go straight to
 * MetaData.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.SampleMetaDataName;

public class NoDataPointsSampleMetaData extends NoDataPointsMetaData implements SampleMetaDataName {

	public NoDataPointsSampleMetaData(int initialarraySize, MetaDataName name) {
		super(initialarraySize, name);
	}

}
