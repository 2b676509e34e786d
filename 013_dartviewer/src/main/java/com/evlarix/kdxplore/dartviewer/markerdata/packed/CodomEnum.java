/*
 * Call categories; the ordinal indexes CodomPackedGenotypicData's label table.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

public enum CodomEnum {

	MISSING, REF, SNP, HET

}
