/*
 * Gives typed access to the exchange module's localized texts. Each static method passes its own
 * name as the key to the one shared instance, with any arguments after it, and returns the text
 * that AbstractMsg looks up. The getString override hands its arguments straight to AbstractMsg,
 * so callers holding i can look up keys that have no method of their own.
 */
package com.evlarix.kdxchange;

import com.evlarix.util.AbstractMsg;

public class Msg extends AbstractMsg {

	/**
	 * One shared instance serves every static accessor. It is public, as the device panel looks up
	 * keys that it builds itself (GETWHAT_...).
	 */
	public static final Msg i = new Msg();

	@Override
	public String getString(String key, Object ... args) {
		// Passes the key and arguments through unchanged.
		return super.getString(key, args);
	}

	/**
	 * Each key string must match its method name; renaming a method without changing its string
	 * keeps the old lookup.
	 */
	public static String ACTION_COPY_TO_KDXPLORE() { return i.getString("ACTION_COPY_TO_KDXPLORE"); }
	public static String ACTION_DELETE() { return i.getString("ACTION_DELETE"); }
	public static String ACTION_REFRESH() { return i.getString("ACTION_REFRESH"); }
	public static String ERRTITLE_DATABASE_ERROR() { return i.getString("ERRTITLE_DATABASE_ERROR"); }
	/**
	 * Parameters follow the key in parameter order; for example, MSGFMT_DELETE_N_FROM_WHAT(3,
	 * "trial") passes 3 and then "trial".
	 */
	public static String ERRTITLE_ERR_BUILDING_DELETE_FOR(String what) { return i.getString("ERRTITLE_ERR_BUILDING_DELETE_FOR", what); }
	public static String ERRTITLE_UNEXPECTED_ERROR() { return i.getString("ERRTITLE_UNEXPECTED_ERROR"); }
	/**
	 * The int is passed boxed as a format argument.
	 */
	public static String LABEL_PROTOCOL_VERSION(int version) { return i.getString("LABEL_PROTOCOL_VERSION", version); }
	public static String MSGFMT_DELETE_N_FROM_WHAT(int count, String what) { return i.getString("MSGFMT_DELETE_N_FROM_WHAT", count, what); }
	public static String MSG_ENTER_LOCKDOWN_CODE_4_DIGITS() { return i.getString("MSG_ENTER_LOCKDOWN_CODE_4_DIGITS"); }
	public static String MSG_NO_TABLE_SELECTED() { return i.getString("MSG_NO_TABLE_SELECTED"); }
	public static String MSG_WORD_TAG() { return i.getString("MSG_WORD_TAG"); }
	public static String MSG_WORD_TRAIT() { return i.getString("MSG_WORD_TRAIT"); }
	public static String MSG_WORD_TRIAL() { return i.getString("MSG_WORD_TRIAL"); }
	public static String PROGRESS_LOADING_DATA() { return i.getString("PROGRESS_LOADING_DATA"); }
	public static String PROMPT_LOADED_N(int count) { return i.getString("PROMPT_LOADED_N", count); }
	public static String PROMPT_LOADING() { return i.getString("PROMPT_LOADING"); }
	public static String PROMPT_NO_DATA_LOADED() { return i.getString("PROMPT_NO_DATA_LOADED"); }
	public static String TABNAME_TAGS() { return i.getString("TABNAME_TAGS"); }
	public static String TABNAME_TRAITS() { return i.getString("TABNAME_TRAITS"); }
	public static String TABNAME_TRIALS() { return i.getString("TABNAME_TRIALS"); }
	public static String TITLE_LOCKDOWN() { return i.getString("TITLE_LOCKDOWN"); }
	public static String TOOLTIP_COPY_FROM_DEVICE_TO_KDXPLORE() { return i.getString("TOOLTIP_COPY_FROM_DEVICE_TO_KDXPLORE"); }
	public static String TOOLTIP_DELETE_SELECTED_ITEMS() { return i.getString("TOOLTIP_DELETE_SELECTED_ITEMS"); }
	public static String TOOLTIP_REFRESH_DATA_FROM_DEVICE() { return i.getString("TOOLTIP_REFRESH_DATA_FROM_DEVICE"); }

}
