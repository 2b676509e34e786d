/*
 * Gives MetaData a distinct sample type, adding no state and passing both constructor arguments
 * straight up.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

public class SampleMetaData extends MetaData {
	public SampleMetaData(int mmdIndex, MetaDataName metaDataName) {
		super(mmdIndex, metaDataName);
	}

}
