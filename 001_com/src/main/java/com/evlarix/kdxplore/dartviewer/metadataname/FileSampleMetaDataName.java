/*
 * Sample-side name of a column read from the report, with source REPORT.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.SampleMetaDataName;

public class FileSampleMetaDataName extends FileMetaDataName implements SampleMetaDataName {

	public FileSampleMetaDataName(String id) {
		super(id);
	}

}
