/*
 * Checked exception for KDXchange failures; it can carry a message, a cause, or both.
 */
package com.evlarix.kdxchange.service;

@SuppressWarnings("serial")
public class KDXchangeException extends Exception 
{
	public KDXchangeException(final String msg) {
		super(msg);
	}
	
	public KDXchangeException(final Throwable cause) {
		super(cause);
	}
	public KDXchangeException(final String msg, final Throwable cause) {
		super(msg,cause);
	}
}
