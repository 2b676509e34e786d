/*
 * Marker-side name of a column read from the report, with source REPORT.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;

public class FileMarkerMetaDataName extends FileMetaDataName implements MarkerMetaDataName {
	
	public FileMarkerMetaDataName(String id) {
		super(id);
	}
	
}
