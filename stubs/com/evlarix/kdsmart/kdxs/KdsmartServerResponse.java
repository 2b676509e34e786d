// Stand-in for the reply of a field device running the KDSmart app, from its library, which can't
// be had: what a device answers to each request, read and written as JSON by Gson.
package com.evlarix.kdsmart.kdxs;

import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.db.entities.Trait;

import java.util.List;
import java.util.Map;

public class KdsmartServerResponse {

	public String errorMessage;

	public Integer kdsmartVersionCode;
	public String kdsmartVersionName;
	public Integer databaseVersion;
	public boolean demoDatabase;

	public List<TrialInfo> trialInfos;
	public List<Trait> traits;
	public Map<String, List<Trait>> listOfTraitsByTraitBundleName;
	public List<Tag> tags;
	public Map<String, List<Tag>> listOfTagsByTagBundleName;

	public Boolean lockdownMode;

	public KdsmartServerResponse() {
	}

	public KdsmartServerResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
