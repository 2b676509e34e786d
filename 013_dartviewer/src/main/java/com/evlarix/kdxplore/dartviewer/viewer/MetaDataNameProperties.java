package com.evlarix.kdxplore.dartviewer.viewer;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Set;

/**
 * Remembers which metadata names are checked for graphing, across files and runs.
 */
public interface MetaDataNameProperties {

	void addMetaDataSelection(MetaDataName metaDataName);

	/**
	 * A removed name is no longer among the default selections of later files.
	 */
	void removeMetaDataSelection(MetaDataName metaDataName);

	/**
	 * @return the remembered names that the current file has
	 */
	Set<MetaDataName> getDefaultSelections();
}
