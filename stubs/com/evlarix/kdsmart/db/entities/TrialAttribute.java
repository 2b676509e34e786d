// Stand-in for the TrialAttribute entity of the field-device app's entity library, which can't be had.
package com.evlarix.kdsmart.db.entities;

public class TrialAttribute {

	private String trialAttributeName;
	private String trialAttributeValue;

	public String getTrialAttributeName() {
		return trialAttributeName;
	}

	public String getTrialAttributeValue() {
		return trialAttributeValue;
	}
}
