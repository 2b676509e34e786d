/*
 * Gives each localized text as a static method named after its key. All methods share one Msg
 * instance, and a key the bundle lacks comes back as the key itself.
 */
package com.evlarix.util;

/**
 * Texts from Msg.properties beside this class; each accessor's name is its key.
 */
public class Msg extends AbstractMsg {

	/**
	 * Created once when the class loads, so the bundle is read a single time and then reused.
	 */
	private static final Msg i = new Msg();

	public static String ACTION_OK() { return i.getString("ACTION_OK"); }
	public static String ACTION_CANCEL() { return i.getString("ACTION_CANCEL"); }
	public static String LABEL_PORT() { return i.getString("LABEL_PORT"); }
	public static String OPTION_OTHER() { return i.getString("OPTION_OTHER"); }
	public static String PROMPT_ENTER_OTHER_HOSTNAME() { return i.getString("PROMPT_ENTER_OTHER_HOSTNAME"); }
	public static String HDG_IP_ADDRESSES_AVAILABLE() { return i.getString("HDG_IP_ADDRESSES_AVAILABLE"); }
	/**
	 * The address fills the {0} placeholder through MessageFormat.
	 */
	public static String MSG_ADDRESS_SET_TO(String address) { return i.getString("MSG_ADDRESS_SET_TO", address); }
	public static String MSG_PLEASE_SUPPLY_A_HOST_NAME() { return i.getString("MSG_PLEASE_SUPPLY_A_HOST_NAME"); }
	public static String MSG_NO_NETWORK_INTERFACES() { return i.getString("MSG_NO_NETWORK_INTERFACES"); }

}
