/*
 * Lays out TrialInfos as a tree table under bundle names, with columns for trial, planting date
 * and latest sample. create() builds the model and loads it in one step. Nodes are
 * TrialInfoTreeTableNodes, and the base model is given the trial id as each entity's id.
 */
package com.evlarix.kdxchange.devices;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.kdxs.TrialInfo;
import com.evlarix.kdxplore.model.EntityTreeTableModel;
import com.evlarix.kdxplore.model.EntityTreeTableNode;
import com.evlarix.kdxplore.model.TrialInfoTreeTableNode;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The trials on a device by bundle name, the all-trials bundle first.
 */
public class TrialInfoTreeTableModel extends EntityTreeTableModel<TrialInfo,String> {

	public static TrialInfoTreeTableModel create(Map<String,List<TrialInfo>> listByBundle, String allBundleName) {
		TrialInfoTreeTableModel result = new TrialInfoTreeTableModel();
		result.setData(listByBundle, allBundleName, null);
		return result;
	}

	private TrialInfoTreeTableModel() {
		super("Trial", "Planting Date", "Latest Sample");
	}

	@Override
	protected EntityTreeTableNode<TrialInfo> createNode(TrialInfo trialInfo) {
		return new TrialInfoTreeTableNode(trialInfo);
	}

	@Override
	protected Object getEntityId(TrialInfo trialInfo) {
		return trialInfo.trial.getTrialId();
	}

	public Iterable<TrialInfo> getAllTrials() {
		return getAllEntities();
	}

	/**
	 * @return whether a trial with the same id is on the device
	 */
	public boolean containsTrial(Trial trial) {
		for (TrialInfo trialInfo : getAllEntities()) {
			// Only ids are compared, not names or dates, and Objects.equals also matches two null
			// ids. This is a linear scan over every entity, so the cost grows with the number of
			// trials.
			if (Objects.equals(trialInfo.trial.getTrialId(), trial.getTrialId())) {
				return true;
			}
		}
		return false;
	}
}
