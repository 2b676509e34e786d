/*
 * Tag interface for sample-side names, holding one shared colour constant.
 */
package com.evlarix.kdxplore.dartviewer.metadataname.dimension;

import java.awt.Color;

public interface SampleMetaDataName {
	
	public static final Color COLOR = new Color(230, 104, 37);
	
}
