package com.evlarix.kdxplore.dartviewer;

/**
 * Checked exception that carries only a message string.
 */
public class InvalidCallValueException extends Exception {

	public InvalidCallValueException(String msg) {
		super(msg);
	}
}
