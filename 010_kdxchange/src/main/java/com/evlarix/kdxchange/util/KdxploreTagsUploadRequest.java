/*
 * Builds a request that posts a plain list of tags to a device. The list is the only field
 * createWork sets, and getDescription counts it, e.g. Upload 3 Tag(s).
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;

import java.net.URL;
import java.util.List;

/**
 * Sends tags to a device.
 */
public class KdxploreTagsUploadRequest extends TransferRequest {

	public final List<Tag> tags;

	public KdxploreTagsUploadRequest(String deviceName, URL url, String gsonDateFormat, List<Tag> tags) {
		super(deviceName, url, EntityType.TAG, gsonDateFormat);
		this.tags = tags;
	}

	@Override
	protected KdsmartServerResponse createWork() {
		KdsmartServerResponse work = new KdsmartServerResponse();
		work.tags = tags;
		return work;
	}

	@Override
	public String getDescription() {
		return "Upload " + tags.size() + " Tag(s)";
	}
}
