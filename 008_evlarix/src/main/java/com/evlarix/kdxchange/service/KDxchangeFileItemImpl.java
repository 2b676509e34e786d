/*
 * Holds a file item's id, name and bytes as given at construction. Each getInputStream call opens
 * a new stream over the same array, so the content can be read again from its first byte.
 */
package com.evlarix.kdxchange.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A file item whose content is held in memory.
 */
public class KDxchangeFileItemImpl implements KDXchangeFileItem {

    private final String id;
    private final String name;
    private final byte[] data;

    public KDxchangeFileItemImpl(String id, String name, byte[] data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    @Override
    public String getName() {
        return name;
    }

	@Override
	public String getId() {
		return id;
	}

    @Override
    public InputStream getInputStream() throws RequestException {
        return new ByteArrayInputStream(data);
    }
}
