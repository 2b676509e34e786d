/*
 * Base for names read from the report; it fixes the source to REPORT.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

public abstract class FileMetaDataName extends MetaDataName {
	
	public FileMetaDataName(String id) {
		super(id, Source.REPORT);
	}
	
}
