// Stand-in for the Trial entity of the field-device app's entity library, which can't be had:
// the members that the trial exchange calls, as plain fields that Gson reads and writes.
package com.evlarix.kdsmart.db.entities;

import java.util.Date;

public class Trial {

	private Integer trialId;
	private String trialName;
	private Date trialPlantingDate;
	private Date dateDownloaded;

	public Integer getTrialId() {
		return trialId;
	}

	public void setTrialId(Integer trialId) {
		this.trialId = trialId;
	}

	public String getTrialName() {
		return trialName;
	}

	public void setTrialName(String trialName) {
		this.trialName = trialName;
	}

	public Date getTrialPlantingDate() {
		return trialPlantingDate;
	}

	public Date getDateDownloaded() {
		return dateDownloaded;
	}

	@Override
	public String toString() {
		return trialName;
	}
}
