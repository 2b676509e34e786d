/*
 * Sample-side name of an imported column, with source ADDITIONAL and the sample colour tag.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

import com.evlarix.kdxplore.dartviewer.metadataname.dimension.SampleMetaDataName;

public class ImportedSampleMetaDataName extends ImportedMetaDataName implements SampleMetaDataName {

	public ImportedSampleMetaDataName(String id) {
		super(id);
	}

}
