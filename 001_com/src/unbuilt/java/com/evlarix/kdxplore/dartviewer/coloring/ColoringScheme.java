/*
 * Names the four colouring schemes that SupportedColoringSchemes implementers can report.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

public enum ColoringScheme {
	MAPPED,
	GRADIENT,
	REF_ALT,
	MAF
	;
}
