/*
 * Subtypes MetaData with no added state, forwarding the index and name unchanged to its
 * constructor.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

public class MarkerMetaData extends MetaData {

	public MarkerMetaData(int mmdIndex, MetaDataName metaDataName) {
		super(mmdIndex, metaDataName);
	}
}
