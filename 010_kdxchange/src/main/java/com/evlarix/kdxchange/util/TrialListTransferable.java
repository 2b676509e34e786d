/*
 * Carries a list of trials through a drag or paste. Through TrialTransferable, the receiver asks
 * for the trials and for the sample groups offered for each one.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdxplore.data.kdx.SampleGroup;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of trials. The sender may add the sample groups it offers for each trial.
 */
public class TrialListTransferable extends KdxTransferable implements TrialTransferable {

	public final List<Trial> trials;
	/**
	 * Starts empty and getSampleGroupByTrial hands out this same map, so the sender fills it after
	 * construction. Lookups depend on Trial's equals and hashCode.
	 */
	public final Map<Trial,List<SampleGroup>> sampleGroupsByTrial = new HashMap<>();

	public TrialListTransferable(String deviceName, String deviceSerial, URL url, String gsonDateFormat,
			List<Trial> trials)
	{
		super(deviceName, deviceSerial, url, gsonDateFormat);
		this.trials = trials;
	}

	@Override
	public Map<Trial,List<SampleGroup>> getSampleGroupByTrial() {
		return sampleGroupsByTrial;
	}

	@Override
	public Iterable<Trial> getTrials() {
		return trials;
	}
}
