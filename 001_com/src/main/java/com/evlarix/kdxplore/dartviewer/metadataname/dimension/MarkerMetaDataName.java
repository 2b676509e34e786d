/*
 * Tag interface for marker-side names, holding one shared colour constant.
 */
package com.evlarix.kdxplore.dartviewer.metadataname.dimension;

import java.awt.Color;

public interface MarkerMetaDataName {
	
	public static final Color COLOR = new Color(53, 91, 183);
	
}
