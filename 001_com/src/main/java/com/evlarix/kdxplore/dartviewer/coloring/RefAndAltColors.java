/*
 * Mutable holder for a ref string and an alt string together with four colours (refColor,
 * altColor, hetColor and missingColor). Each is exposed through a getter and setter, with no
 * validation or checks between fields.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import java.awt.Color;

public class RefAndAltColors 
{
	private String ref;
	private String alt;
	private Color refColor;
	private Color altColor;
	private Color hetColor;
	private Color missingColor;

	

	/**
	 * Stores every argument as given, nulls included. The explicit super() only calls Object's
	 * constructor, which would run anyway.
	 */
	public RefAndAltColors(String ref, String alt, Color refColor, Color altColor, Color hetColor,
			Color missingColor) {
		super();
		this.ref = ref;
		this.alt = alt;
		this.refColor = refColor;
		this.altColor = altColor;
		this.hetColor = hetColor;
		this.missingColor = missingColor;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public Color getRefColor() {
		return refColor;
	}

	public void setRefColor(Color refColor) {
		this.refColor = refColor;
	}

	public Color getAltColor() {
		return altColor;
	}

	public void setAltColor(Color altColor) {
		this.altColor = altColor;
	}

	public Color getHetColor() {
		return hetColor;
	}

	public void setHetColor(Color hetColor) {
		this.hetColor = hetColor;
	}
	
	public Color getMissingColor() {
		return missingColor;
	}

	public void setMissingColor(Color missingColor) {
		this.missingColor = missingColor;
	}
	
}
