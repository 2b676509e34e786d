/*
 * Registers MarkerMapChangeListener callbacks; MarkerFileMediator extends this interface.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

public interface MarkerMapChangeRegister {


	void addMarkerMapChangeRegister(MarkerMapChangeListener markerMapChangeListener);

}
