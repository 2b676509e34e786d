/*
 * Builds a request that posts a plain list of traits to a device. The list is the only field
 * createWork sets, and getDescription counts it, e.g. Upload 3 Trait(s).
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trait;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;

import java.net.URL;
import java.util.List;

/**
 * Sends traits to a device.
 */
public class KdxploreTraitsUploadRequest extends TransferRequest {

	public final List<Trait> traits;

	public KdxploreTraitsUploadRequest(String deviceName, URL url, String gsonDateFormat, List<Trait> traits) {
		super(deviceName, url, EntityType.TRAIT, gsonDateFormat);
		this.traits = traits;
	}

	@Override
	protected KdsmartServerResponse createWork() {
		KdsmartServerResponse work = new KdsmartServerResponse();
		work.traits = traits;
		return work;
	}

	@Override
	public String getDescription() {
		return "Upload " + traits.size() + " Trait(s)";
	}
}
