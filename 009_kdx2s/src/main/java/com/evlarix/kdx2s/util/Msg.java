package com.evlarix.kdx2s.util;

import com.evlarix.util.AbstractMsg;

/**
 * Each accessor passes its own name as the lookup key.
 */
public class Msg extends AbstractMsg {

	/**
	 * One shared instance serves every static accessor.
	 */
	private static final Msg i = new Msg();

	public static String MSG_SELECT_OR_ENTER_KDSMART_DEVICE_ID() { return i.getString("MSG_SELECT_OR_ENTER_KDSMART_DEVICE_ID"); }

}
