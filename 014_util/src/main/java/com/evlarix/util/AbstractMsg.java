package com.evlarix.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the Msg classes: each reads its texts from the properties bundle named like the
 * subclass and beside it (e.g. com/evlarix/util/Msg.properties).
 */
public abstract class AbstractMsg {

	private final ResourceBundle bundle;

	protected AbstractMsg() {
		ResourceBundle b = null;
		try {
			// The bundle is looked up by the subclass's full name, so its properties file sits
			// beside the subclass.
			b = ResourceBundle.getBundle(getClass().getName());
		}
		catch (MissingResourceException e) {
			System.err.println("Missing resource bundle: " + getClass().getName());
		}
		// The bundle stays null when it is missing, and getString then returns the keys
		// themselves.
		bundle = b;
	}

	/**
	 * @return the text for key, with args filled into its {0}, {1}... placeholders when given;
	 * the key itself when the bundle lacks it
	 */
	protected String getString(String key, Object ... args) {
		String text = key;
		if (bundle != null && bundle.containsKey(key)) {
			text = bundle.getString(key);
		}
		// Without args the text is returned untouched, so apostrophes and braces in it are not
		// read as MessageFormat syntax.
		return args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
