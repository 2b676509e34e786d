package com.evlarix.kdxplore.dartviewer.brapi.v1;

/**
 * Exception raised adequately once the endpoint given in input is not a BrAPI server.
 *
 */
@SuppressWarnings("serial")
public class NotABrapiServerException extends Exception {

}
