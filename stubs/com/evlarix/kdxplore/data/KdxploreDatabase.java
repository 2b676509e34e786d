// Stand-in for the desktop program's trial database, which is not in this tree: kept in memory,
// it holds the device identifiers and the sample groups of trials that the trial exchange reads
// and stores.
package com.evlarix.kdxplore.data;

import com.evlarix.kdxplore.data.kdx.DeviceIdentifier;
import com.evlarix.kdxplore.data.kdx.SampleGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KdxploreDatabase {

	public enum WithSamplesOption {
		WITH_SAMPLES,
		WITHOUT_SAMPLES
	}

	private final Map<Integer, DeviceIdentifier> deviceIdentifierById = new LinkedHashMap<>();
	private final List<SampleGroup> sampleGroups = new ArrayList<>();

	public Map<Integer, DeviceIdentifier> getDeviceIdentifierMap() throws IOException {
		return new LinkedHashMap<>(deviceIdentifierById);
	}

	public void saveDeviceIdentifier(DeviceIdentifier deviceIdentifier) throws IOException {
		if (deviceIdentifier.getDeviceIdentifierId() == 0) {
			deviceIdentifier.setDeviceIdentifierId(deviceIdentifierById.size() + 1);
		}
		deviceIdentifierById.put(deviceIdentifier.getDeviceIdentifierId(), deviceIdentifier);
	}

	/**
	 * KDSmart databases from this version on keep a sample's elapsed days as a number.
	 */
	public int getFirstKdsmartDatabaseVersionWithElapsedDaysAsInt() {
		return 2;
	}

	public List<SampleGroup> getSampleGroups(int trialId, WithSamplesOption option) throws IOException {
		List<SampleGroup> result = new ArrayList<>();
		for (SampleGroup sg : sampleGroups) {
			if (sg.getTrialId() == trialId) {
				result.add(sg);
			}
		}
		return result;
	}

	public void saveSampleGroup(SampleGroup sampleGroup) throws IOException {
		if (sampleGroup.getSampleGroupId() == 0) {
			sampleGroup.setSampleGroupId(sampleGroups.size() + 1);
		}
		sampleGroups.add(sampleGroup);
	}
}
