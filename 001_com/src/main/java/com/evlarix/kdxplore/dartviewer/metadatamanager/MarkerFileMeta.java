/*
 * Declares no methods, so any class can implement it without adding members.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

public interface MarkerFileMeta {

}
