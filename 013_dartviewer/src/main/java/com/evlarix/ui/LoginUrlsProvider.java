package com.evlarix.ui;

import java.io.IOException;

/**
 * The server URLs a login dialog offers, and where a URL that was logged in to is remembered.
 */
public interface LoginUrlsProvider {

	String[] getLoginUrls();

	boolean containsUrl(String url);

	void addUrl(String url);

	void removeUrl(String url);

	/**
	 * Throws IOException when the URLs cannot be written.
	 */
	void save() throws IOException;
}
