package com.evlarix.kdxplore.ttools.shared;

import com.evlarix.util.AbstractMsg;

/**
 * Each accessor passes its own name as the lookup key.
 */
public class Msg extends AbstractMsg {

	/**
	 * When renaming an accessor, keep its key string equal to the method name.
	 */
	private static final Msg i = new Msg();

	public static String BUNDLE_NAME_ALL_TAGS() { return i.getString("BUNDLE_NAME_ALL_TAGS"); }
	public static String BUNDLE_NAME_ALL_TRAITS() { return i.getString("BUNDLE_NAME_ALL_TRAITS"); }
	public static String BUNDLE_NAME_ALL_TRIALS() { return i.getString("BUNDLE_NAME_ALL_TRIALS"); }

}
