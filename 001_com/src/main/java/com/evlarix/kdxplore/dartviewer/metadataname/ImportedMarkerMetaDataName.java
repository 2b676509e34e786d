/*
 * Marker-side name of an imported column, with source ADDITIONAL and the marker colour tag.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;

public class ImportedMarkerMetaDataName extends ImportedMetaDataName implements MarkerMetaDataName {
	
	public ImportedMarkerMetaDataName(String id) {
		super(id);
	}
	
}
