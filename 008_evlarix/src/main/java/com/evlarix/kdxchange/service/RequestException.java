package com.evlarix.kdxchange.service;

/**
 * Checked exception for a failed exchange request.
 */
@SuppressWarnings("serial")
public class RequestException extends KDXchangeException 
{
	public RequestException(final String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public RequestException(final String msg, final Throwable cause) {
		super(msg,cause);
	}
}
