/*
 * Relational operators for comparing two floats, each carrying a plain symbol and an HTML entity.
 * lookup maps a symbol string back to its constant, and test puts its first argument on the left.
 */
package com.evlarix.kdxplore.dartviewer;

import java.util.Optional;

public enum FilterType {
	LT("<","&lt;"),
	LE("<=","&le;"),
	EQ("=","&equals;"),
	GE(">=","&ge;"),
	GT(">","&gt;"),
	;
	public final String symbol;
	public final String html;
	
	FilterType(String sym, String html) {
		this.symbol = sym;
		this.html = html;
	}
	
	public String toString() {
		return symbol;
	}
	
	/**
	 * If either value is NaN every case yields false, because Java float comparisons involving NaN
	 * are false.
	 */
	public boolean test(float value1, float value2) {
		boolean result;
		switch(this) {
		case GE:	result = value1>=value2; break;
		case GT:	result = value1> value2; break;
		case EQ:	result = value1==value2; break;
		case LE:	result = value1<=value2; break;
		case LT:	result = value1< value2; break;
		
		default:
			result = false;
		}
		return result;
	}
	
	/**
	 * Matches the symbol exactly, so "<=" finds LE but "=<" gives empty; a null string throws
	 * NullPointerException.
	 */
	public static Optional<FilterType> lookup(String string) {
		for (FilterType ft : values()) {
			if (string.equals(ft.symbol)) {
				return Optional.of(ft);
			}
		}
		return Optional.empty();
	}

	public boolean isGreater() {
		return this.equals(GE) || this.equals(GT);
	}

	public String html() {
		return html;
	}
}
