/*
 * Marker-side name with source UNMAPPED_FILTER, which Source.getVisibleTypes leaves out.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;

public class UnmappedMarkerMetaDataName extends UnmappedMetaDataName implements MarkerMetaDataName {
	
	public UnmappedMarkerMetaDataName(String id) {
		super(id);
	}
	
}
