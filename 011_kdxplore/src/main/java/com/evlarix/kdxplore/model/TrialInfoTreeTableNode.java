/*
 * Wraps one TrialInfo as a leaf, reading its trial and latestSampleDate fields directly for each
 * cell.
 */
package com.evlarix.kdxplore.model;

import com.evlarix.kdsmart.db.entities.TraitValue;
import com.evlarix.kdsmart.kdxs.TrialInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Columns: trial name, planting date, most recent sample measurement (empty when none).
 */
public class TrialInfoTreeTableNode extends EntityTreeTableNode<TrialInfo> {

	public TrialInfoTreeTableNode(TrialInfo trialInfo) {
		super(trialInfo);
	}

	public TrialInfo getTrialInfo() {
		return getEntity();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int column) {
		TrialInfo info = getTrialInfo();
		switch (column) {
		case 0:
			return info.trial.getTrialName();
		case 1:
			Date planted = info.trial.getTrialPlantingDate();
			// A missing planting date gives an empty string rather than null. A new formatter is
			// built on each call.
			return planted == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(planted);
		default:
			// Every column past 1 falls here and is formatted with the TraitValue sample
			// measurement format.
			return info.latestSampleDate == null ? "" : TraitValue.getSampleMeasureDateTimeFormat().format(info.latestSampleDate);
		}
	}
}
