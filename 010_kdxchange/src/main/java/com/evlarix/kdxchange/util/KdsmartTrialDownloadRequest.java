package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trial;

import java.net.URL;

/**
 * Downloads one trial's data from a device. Once run, getResponse() holds the trial's TrialInfo
 * (trialInfos) and the traits it uses (traits).
 */
public class KdsmartTrialDownloadRequest extends TransferRequest {

	/**
	 * Used only for the description, so it must not be null.
	 */
	public final Trial trial;

	public KdsmartTrialDownloadRequest(String deviceName, URL url, String gsonDateFormat, Trial trial) {
		// No work is sent, so this is a GET of url.
		super(deviceName, url, EntityType.TRIAL, gsonDateFormat);
		this.trial = trial;
	}

	@Override
	public String getDescription() {
		return "Download Trial '" + trial.getTrialName() + "'";
	}
}
