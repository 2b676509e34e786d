/*
 * A named, identified remote file whose content is read through a stream.
 */
package com.evlarix.kdxchange.service;

import java.io.InputStream;

public interface KDXchangeFileItem {

    public String getName();

	public String getId();

    public InputStream getInputStream() throws RequestException;
}
