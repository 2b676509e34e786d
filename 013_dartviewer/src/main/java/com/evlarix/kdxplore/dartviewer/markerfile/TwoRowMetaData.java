/*
 * MetaData that also carries a second MetaData for the SNP row, while the index and file name go
 * to the MetaData constructor.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;

public class TwoRowMetaData extends MetaData {
	private MetaData snpMetaData;
	
	public TwoRowMetaData(int mmdIdx, FileMetaDataName fileMarkerMetaDataName, 
			MetaData snpMetaData)
	{
		super(mmdIdx, fileMarkerMetaDataName);
		this.snpMetaData = snpMetaData;
	}

	public MetaData getSnpMetaData() {
		return this.snpMetaData;
	}
	
}
