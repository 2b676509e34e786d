package com.evlarix.kdxplore;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Things shared by the applications.
 */
public class Shared {

	/**
	 * Tagged logging; the tag names the logger.
	 */
	public static class Log {
		public static void w(String tag, String msg, Throwable t) {
			// Each tag gets its own java.util.logging Logger, created on first use.
			Logger.getLogger(tag).log(Level.WARNING, msg, t);
		}
	}
}
