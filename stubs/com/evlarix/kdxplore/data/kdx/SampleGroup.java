// Stand-in, part of the desktop program's trial database (not in this tree): a group of samples
// of one trial, the unit in which a trial's data goes to a device.
package com.evlarix.kdxplore.data.kdx;

public class SampleGroup {

	private int sampleGroupId;
	private final int trialId;
	private final String description;

	public SampleGroup(int trialId, String description) {
		this.trialId = trialId;
		this.description = description;
	}

	public int getSampleGroupId() {
		return sampleGroupId;
	}

	public void setSampleGroupId(int sampleGroupId) {
		this.sampleGroupId = sampleGroupId;
	}

	public int getTrialId() {
		return trialId;
	}

	@Override
	public String toString() {
		return description;
	}
}
