/*
 * Builds the upload of one trial with a sample group id and the sender's database version. The
 * sample group id travels as a query parameter on the URL, while the trial and the version go in
 * the JSON body.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdsmart.kdxs.TrialInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Sends one trial, with the sample group chosen for it, to a device.
 */
public class KdxploreTrialUploadRequest extends TransferRequest {

	public final Integer databaseVersion;
	public final Trial trial;
	public final int sampleGroupId;

	public KdxploreTrialUploadRequest(String deviceName, URL url, Integer databaseVersion, String gsonDateFormat,
			Trial trial, int sampleGroupId) throws MalformedURLException
	{
		// The id is appended with '&', so the given URL is expected to carry a query already:
		// ...?a=1 with id 5 becomes ...?a=1&sampleGroupId=5. A result that is not a valid URL
		// throws MalformedURLException out of the constructor.
		super(deviceName, new URL(url + "&sampleGroupId=" + sampleGroupId), EntityType.TRIAL, gsonDateFormat);
		this.databaseVersion = databaseVersion;
		this.trial = trial;
		this.sampleGroupId = sampleGroupId;
	}

	@Override
	protected KdsmartServerResponse createWork() {
		TrialInfo trialInfo = new TrialInfo();
		trialInfo.trial = trial;
		KdsmartServerResponse work = new KdsmartServerResponse();
		work.trialInfos = Arrays.asList(trialInfo);
		work.databaseVersion = databaseVersion;
		return work;
	}

	@Override
	public String getDescription() {
		return "Upload Trial '" + trial.getTrialName() + "' (sample group " + sampleGroupId + ")";
	}
}
