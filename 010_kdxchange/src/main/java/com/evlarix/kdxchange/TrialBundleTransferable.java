/*
 * Collects trials grouped by bundle name and serves them through TrialTransferable. getTrials
 * merges every bundle's list into one ordered set with no duplicates. The sample-group map starts
 * empty, and getSampleGroupByTrial hands out that same map for other code to fill.
 */
package com.evlarix.kdxchange;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdxchange.util.KdxTransferable;
import com.evlarix.kdxchange.util.TrialTransferable;
import com.evlarix.kdxplore.data.kdx.SampleGroup;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Trials by the name of the bundle that holds them. A trial in several bundles is one trial.
 */
public class TrialBundleTransferable extends KdxTransferable implements TrialTransferable {

	public final Map<String,List<Trial>> trialsByTrialBundle;
	/**
	 * Starts empty. getSampleGroupByTrial returns this very map, so entries put through it land
	 * here.
	 */
	public final Map<Trial,List<SampleGroup>> sampleGroupsByTrial = new HashMap<>();

	public TrialBundleTransferable(String deviceName, String deviceSerial, URL url, String gsonDateFormat,
			Map<String,List<Trial>> trialsByTrialBundle)
	{
		super(deviceName, deviceSerial, url, gsonDateFormat);
		this.trialsByTrialBundle = trialsByTrialBundle;
	}

	@Override
	public Map<Trial,List<SampleGroup>> getSampleGroupByTrial() {
		return sampleGroupsByTrial;
	}

	@Override
	public Iterable<Trial> getTrials() {
		// A new set is built on each call. Duplicates are dropped by Trial equality and the first
		// place is kept: bundles A=[t1,t2] then B=[t2,t3] give t1, t2, t3. Bundle order is the
		// iteration order of the map passed in.
		Set<Trial> trials = new LinkedHashSet<>();
		trialsByTrialBundle.values().forEach(trials::addAll);
		return trials;
	}
}
