package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trial;

import java.util.Map;

/**
 * What TrialUploadDialog chose for one device: the id of the sample group to send with each trial.
 */
public class TrialUploadRequestData {

	/**
	 * The map is kept as given. Keys follow Trial's equals and hashCode.
	 */
	public final Map<Trial,Integer> sampleGroupIdByTrial;

	public TrialUploadRequestData(Map<Trial,Integer> sampleGroupIdByTrial) {
		this.sampleGroupIdByTrial = sampleGroupIdByTrial;
	}
}
