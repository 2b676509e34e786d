/*
 * Builds a request that posts tag bundles to a device. createWork puts the map of bundle name to
 * tags into an otherwise fresh KdsmartServerResponse, and TransferRequest.getPostBody turns that
 * into the JSON body, with dates in gsonDateFormat.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends tag bundles, each with its tags, to a device.
 */
public class KdxTagBundleUploadRequest extends TransferRequest {

	public final Map<String,List<Tag>> tagsByTagBundle;

	public KdxTagBundleUploadRequest(String deviceName, URL url, String gsonDateFormat,
			Map<String,List<Tag>> tagsByTagBundle)
	{
		super(deviceName, url, EntityType.TAG, gsonDateFormat);
		this.tagsByTagBundle = tagsByTagBundle;
	}

	@Override
	protected KdsmartServerResponse createWork() {
		KdsmartServerResponse work = new KdsmartServerResponse();
		work.listOfTagsByTagBundleName = tagsByTagBundle;
		return work;
	}

	@Override
	public String getDescription() {
		// keySet prints as a bracketed list of bundle names, e.g. bundles Notes and Plots give
		// Upload Tag Bundle(s) [Notes, Plots].
		return "Upload Tag Bundle(s) " + tagsByTagBundle.keySet();
	}
}
