/*
 * Gives static access to the genotype searcher's text: each method asks one shared instance,
 * through the inherited getString, for the string stored under a key equal to the method's name.
 */
package com.evlarix.kdxplore.gtools;

import com.evlarix.util.AbstractMsg;

public class Msg extends AbstractMsg {

	/**
	 * Created once at class load and shared by every static accessor.
	 */
	private static final Msg i = new Msg();
	
	public static String SEARCHER_GENOTYPE_ALIAS() { return i.getString("SEARCHER_GENOTYPE_ALIAS"); }
	public static String SEARCHER_SPECIES_NAME() { return i.getString("SEARCHER_SPECIES_NAME"); }
	public static String SEARCHER_GENOTYPE_NAME() { return i.getString("SEARCHER_GENOTYPE_NAME"); }
	public static String SEARCHER_SPECIMEN_ID() { return i.getString("SEARCHER_SPECIMEN_ID"); }
	public static String SEARCHER_GENOTYPE_ID() { return i.getString("SEARCHER_GENOTYPE_ID"); }
	public static String SEARCHER_SEARCH_BY() { return i.getString("SEARCHER_SEARCH_BY"); }
	public static String SEARCHER_PEDIGREE() { return i.getString("SEARCHER_PEDIGREE"); }

}
