/*
 * Sample-side name with source UNMAPPED_FILTER, which Source.getVisibleTypes leaves out.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.SampleMetaDataName;

public class UnmappedSampleMetaDataName extends UnmappedMetaDataName implements SampleMetaDataName {
	
	public UnmappedSampleMetaDataName(String id) {
		super(id);
	}
	
}
