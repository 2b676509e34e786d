/*
 * Pairs an import choice with its display text; equality depends only on the choice, and toString
 * gives the text the cell shows.
 */
package com.evlarix.kdx2s.kdsimport;

import com.evlarix.kdsmart.db.csvio.ImportAsHeading.ImportAs;

class ImportAsWrapper {
	final ImportAs ias;
	private final String stringValue;
	
	ImportAsWrapper(ImportAs ias, String stringValue) {
		this.ias = ias;
		this.stringValue = stringValue;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ImportAsWrapper)) {
			return false;
		}
		return ias == ((ImportAsWrapper) o).ias;
	}
	
	@Override
	public String toString() {
		return stringValue;
	}
}
