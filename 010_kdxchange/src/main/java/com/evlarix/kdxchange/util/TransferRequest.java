package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.util.JsonUtil;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;

import java.net.URL;

/**
 * One request to a KDSmart device, queued and run by the TransferRequestPanel. A request with a
 * work to send is a POST of that work as JSON; any other request is a GET of its URL. The device's
 * reply is kept once the request has run.
 */
public abstract class TransferRequest {

	/**
	 * Which kind of data the request deals with.
	 */
	public enum EntityType {
		ALL_DATA,
		TRIAL,
		TRAIT,
		TAG
	}

	public final String deviceName;
	public final URL url;
	public final EntityType entityType;
	public final String gsonDateFormat;

	/**
	 * Not final: it is set once the request has run.
	 */
	private KdsmartServerResponse response;

	protected TransferRequest(String deviceName, URL url, EntityType entityType, String gsonDateFormat) {
		this.deviceName = deviceName;
		this.url = url;
		this.entityType = entityType;
		this.gsonDateFormat = gsonDateFormat;
	}

	/**
	 * What the request does, e.g. "Upload 3 Trait(s)".
	 */
	public abstract String getDescription();

	/**
	 * The data that an upload sends to the device. Null for a request that sends nothing.
	 */
	protected KdsmartServerResponse createWork() {
		return null;
	}

	/**
	 * The JSON body to POST, with dates in the device's format, or null for a GET.
	 */
	public String getPostBody() {
		// The work is built afresh on every call, so the body follows the fields as they are at
		// that moment.
		KdsmartServerResponse work = createWork();
		if (work == null) {
			return null;
		}
		// Only reached when there is work, so a request that sends nothing may be given a null
		// date format.
		return JsonUtil.newGsonBuilder(gsonDateFormat).create().toJson(work);
	}

	/**
	 * The device's reply, null until the request has run.
	 */
	public KdsmartServerResponse getResponse() {
		return response;
	}

	public void setResponse(KdsmartServerResponse response) {
		this.response = response;
	}

	@Override
	public String toString() {
		// Used as the request's text, so getDescription must work on any request.
		return deviceName + ": " + getDescription();
	}
}
