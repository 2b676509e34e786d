/*
 * Abstract base for MetaData that carries only an index and a name, with no values.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

public abstract class MetaDataPlaceholder extends MetaData {

	public MetaDataPlaceholder(int mmdIndex, MetaDataName mmd) {
		super(mmdIndex, mmd);
	}

}
