/*
 * Builds a request that posts trait bundles to a device. createWork puts the map of bundle name to
 * traits into an otherwise fresh KdsmartServerResponse, and TransferRequest.getPostBody turns that
 * into the JSON body, with dates in gsonDateFormat.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trait;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends trait bundles, each with its traits, to a device.
 */
public class KdxTraitBundleUploadRequest extends TransferRequest {

	public final Map<String,List<Trait>> traitsByTraitBundle;

	public KdxTraitBundleUploadRequest(String deviceName, URL url, String gsonDateFormat,
			Map<String,List<Trait>> traitsByTraitBundle)
	{
		super(deviceName, url, EntityType.TRAIT, gsonDateFormat);
		this.traitsByTraitBundle = traitsByTraitBundle;
	}

	@Override
	protected KdsmartServerResponse createWork() {
		KdsmartServerResponse work = new KdsmartServerResponse();
		work.listOfTraitsByTraitBundleName = traitsByTraitBundle;
		return work;
	}

	@Override
	public String getDescription() {
		// keySet prints as a bracketed list of bundle names, e.g. bundles Height and Yield give
		// Upload Trait Bundle(s) [Height, Yield].
		return "Upload Trait Bundle(s) " + traitsByTraitBundle.keySet();
	}
}
