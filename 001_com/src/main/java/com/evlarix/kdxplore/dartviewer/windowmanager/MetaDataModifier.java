/*
 * Edits filter settings for one metadata name; the chart interactions pass each method's boolean
 * result straight back to their caller.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Set;

public interface MetaDataModifier {

	boolean limitValueRemoved(MetaDataName metaDataName);

	boolean limitValueChanged(MetaDataName metaDataName, float limitValue, FilterType filterType);

	boolean setExcluded(MetaDataName metaDataName, Set<String> excluded);

}
