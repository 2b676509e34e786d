/*
 * Abstract MetaData subtype that hands its initial array size and name straight to MetaData.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;

public abstract class NoDataPointsMetaData extends MetaData {

	public NoDataPointsMetaData(int initialarraySize, MetaDataName name) {
		super(initialarraySize, name);
	}
	
}
