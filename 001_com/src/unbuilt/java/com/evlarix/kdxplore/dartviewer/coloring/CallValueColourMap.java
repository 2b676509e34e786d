/*
 * Keeps a call-value colour map and the GenotypicColorer currently used for it. When a colour
 * dialog reports a new colorer, that colorer replaces the old one and every registered
 * ChangeListener is notified.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class CallValueColourMap
{
	private final EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Held by reference, not copied, and returned as is by getDefaultMap. Dialogs only ever
	 * receive a HashMap copy, so their edits never change it.
	 */
	private final Map<String,Color> map;
	
	private GenotypicColorer genotypicMapColorer;
	
	public CallValueColourMap(Map<String,Color> init, MarkerFile markerFile)
	{
		this.map = init;
		// Builds the dialog without showing it, only to take the colorer it reports for the given
		// map.
		this.genotypicMapColorer = new CallValueColoursDialog(
				null, "Choose Colours", new HashMap<String,Color>(map), null, markerFile
				).getGenotypicMapColorer();
	}
	
	/**
	 * @param init call value to colour mapping (read-only)
	 */
	public CallValueColourMap(Map<String,Color> init) {
		this.map = init;
		
		genotypicMapColorer = CallValueColoursDialog
				.createMappedGenotypicColorer(
						new CallValueColorTableModel(false, init) );
	}
	
	public Map<String,Color> getDefaultMap() {
		return map;
	}
	
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}
	
	public void showChangeColoursDialog(
			final Window comp, 
			final Point where,
			MarkerFile markerFile,
			Set<MetaDataName> markerFieldNames) 
	{
		CallValueColoursDialog dlg = new CallValueColoursDialog(
				comp, "Choose Colours", new HashMap<String,Color>(map), 
				null, markerFile);
		
		dlg.setLocation(where);
		dlg.setVisible(true);

		GenotypicColorer genotypicMapColorer = dlg.getGenotypicMapColorer();
		
		// The colorer is read as soon as setVisible returns. A null colorer leaves the current one
		// in place and fires no event; otherwise each listener gets one ChangeEvent whose source
		// is this object.
		if (genotypicMapColorer != null) {
			this.genotypicMapColorer = genotypicMapColorer;
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
				l.stateChanged(event);
			}
		}
	}

	public GenotypicColorer getGenotypicMapColorer() {
		return genotypicMapColorer;
	}
}
