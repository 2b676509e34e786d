package com.evlarix.kdxchange.util;

import java.net.URL;
import java.util.List;

/**
 * Deletes trials, traits or tags on a device by id; the ids are already in the URL.
 */
public class DeleteRequest extends TransferRequest {

	/**
	 * The ids are kept only to describe the request; the URL already carries them.
	 */
	public final List<Integer> ids;

	public DeleteRequest(String deviceName, URL url, EntityType entityType, List<Integer> ids) {
		// No work is sent (createWork is not overridden), so this is a GET and needs no date
		// format.
		super(deviceName, url, entityType, null);
		this.ids = ids;
	}

	@Override
	public String getDescription() {
		return "Delete " + ids.size() + " " + entityType + "(s) " + ids;
	}
}
