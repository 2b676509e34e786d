/*
 * Builds a request that posts the trials of several trial bundles to a device as one flat list of
 * TrialInfo entries. The bundle names appear only in the description, never in the work sent.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdsmart.kdxs.TrialInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends the trials of trial bundles to a device. A device keeps no trial bundles, so each trial
 * goes once, whatever bundles it is in.
 */
public class KdxTrialBundleUploadRequest extends TransferRequest {

	public final Map<String,List<Trial>> trialsByTrialBundle;

	public KdxTrialBundleUploadRequest(String deviceName, URL url, String gsonDateFormat,
			Map<String,List<Trial>> trialsByTrialBundle)
	{
		super(deviceName, url, EntityType.TRIAL, gsonDateFormat);
		this.trialsByTrialBundle = trialsByTrialBundle;
	}

	@Override
	protected KdsmartServerResponse createWork() {
		// The LinkedHashSet drops a trial equal to one already taken and keeps first-seen order,
		// so bundles A=[t1, t2] and B=[t2, t3] send t1, t2, t3.
		Set<Trial> trials = new LinkedHashSet<>();
		trialsByTrialBundle.values().forEach(trials::addAll);
		KdsmartServerResponse work = new KdsmartServerResponse();
		work.trialInfos = new ArrayList<>();
		for (Trial trial : trials) {
			// Each TrialInfo is given only its trial.
			TrialInfo trialInfo = new TrialInfo();
			trialInfo.trial = trial;
			work.trialInfos.add(trialInfo);
		}
		return work;
	}

	@Override
	public String getDescription() {
		return "Upload Trial Bundle(s) " + trialsByTrialBundle.keySet();
	}
}
