package com.evlarix.kdclientlib;

import java.util.EventListener;

/**
 * Receives lines and errors from a serial port source.
 */
public interface SerialPortLineListener 
	extends EventListener
{
	/**
	 * A line of information has been received.
	 */
	void lineReceived(Object port, String line);
	
	void errorEncountered(Object port, Exception ioe);
}
