package com.evlarix.kdxplore.dartviewer.metadatamanager;

/**
 * Declared from most to least urgent, so a smaller ordinal means more urgent.
 */
public enum MetaDataPriority {

	HIGHEST,
	HIGH,
	NORMAL,
	LOW,
	LOWEST;

	// declaration order runs from most to least urgent
	public static MetaDataPriority getHighest(MetaDataPriority p1, MetaDataPriority p2) {
		// On a tie, p2 is returned, which has the same value as p1.
		if(p1.compareTo(p2)<0) {
			return p1;
		} else {
			return p2;
		}
	}

}
