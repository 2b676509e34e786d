/*
 * Progress callback for metadata work, with a maximum, steps and a current label.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

public interface MetaDataProgressTracker {

	void initialise(int max);
	boolean accumulate();
	void setLabel(MetaDataName label);

}
