/*
 * Lists the marker file layouts, each with a display label; hasTwoDataRows is true only for
 * TWO_ROW, and matches is plain identity.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.Optional;

public enum Format {
	ONE_ROW("One row"),
    TWO_ROW("Two row"),
    UNKNOWN("Unknown");
    
    public final String displayName;
    private Format(String s) {
    	this.displayName = s;
    }

	public boolean matches(Format proposed) {
		if(this == proposed)
			return true;
		return false;
	}

	@Override
	public String toString() {
		return name();
	}

	public boolean hasTwoDataRows() {
		return this == TWO_ROW;
	}

	/**
	 * Compares against displayName and not the constant name, so "two row" finds TWO_ROW but
	 * "TWO_ROW" does not.
	 */
	public static Optional<Format> lookup(String s) {
		for(Format mft : values()) {
			if(s.equalsIgnoreCase(mft.displayName)) {
				return Optional.of(mft);
			}
		}
		return Optional.empty();
	}
}
