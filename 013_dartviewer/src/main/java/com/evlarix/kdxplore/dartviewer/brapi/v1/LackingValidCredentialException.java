package com.evlarix.kdxplore.dartviewer.brapi.v1;

/**
 * Exception thrown for lack of authentication or, after authentication step, lack of enough rights to access data throughout the BrAPI.
 *
 */
@SuppressWarnings("serial")
public class LackingValidCredentialException extends Exception {

}
