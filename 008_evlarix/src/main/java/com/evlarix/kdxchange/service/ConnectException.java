package com.evlarix.kdxchange.service;

/**
 * Checked exception for a failed connect to the exchange service.
 */
@SuppressWarnings("serial")
public class ConnectException extends KDXchangeException 
{
	public ConnectException(final String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public ConnectException(final String msg, final Throwable cause) {
		super(msg,cause);
	}
}
