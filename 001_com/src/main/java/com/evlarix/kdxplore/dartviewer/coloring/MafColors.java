/*
 * Mutable holder for a maf string and four colours (mafColor, altColor, hetColor, missingColor),
 * each read and replaced through a plain getter and setter pair with no validation.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import java.awt.Color;

public class MafColors 
{
	private String maf;
	private Color mafColor;
	private Color altColor;
	private Color hetColor;
	private Color missingColor;
	
	/**
	 * Stores every argument as given, nulls included. java.awt.Color instances cannot be altered
	 * after creation, so only the setters change what this holder reports.
	 */
	public MafColors(String maf, Color mafColor, Color altColor, Color hetColor, Color missingColor){
		this.maf = maf;
		this.mafColor = mafColor;
		this.altColor = altColor;
		this.hetColor = hetColor;
		this.missingColor = missingColor;
	}

	public String getMaf() {
		return maf;
	}

	public void setMaf(String maf) {
		this.maf = maf;
	}

	public Color getMafColor() {
		return mafColor;
	}

	public void setMafColor(Color mafColor) {
		this.mafColor = mafColor;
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
