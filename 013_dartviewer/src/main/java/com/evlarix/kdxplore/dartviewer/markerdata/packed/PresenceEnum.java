/*
 * Three-valued call state in which missing is kept apart from absent.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

public enum PresenceEnum {
	MISSING,ABSENT,PRESENT;
}
