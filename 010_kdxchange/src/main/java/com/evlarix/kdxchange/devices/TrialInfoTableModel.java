package com.evlarix.kdxchange.devices;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.kdxs.TrialInfo;
import com.evlarix.util.Check;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

/**
 * The trials on a device, one a row: name, id, planting date, most recent sample measurement.
 */
public class TrialInfoTableModel extends AbstractTableModel {

	private static final String[] COLUMN_NAMES = { "Trial", "Id", "Planting Date", "Latest Sample" };

	/**
	 * Kept as given, not copied, so later changes show only after a table event.
	 */
	private final List<TrialInfo> trialInfos;
	private final Function<Trial,String> checkIfSameTrialWithDifferentPlanting;

	/**
	 * @param checkIfSameTrialWithDifferentPlanting gives why a trial can't be downloaded, empty or null if it can
	 */
	public TrialInfoTableModel(List<TrialInfo> trialInfos, Function<Trial,String> checkIfSameTrialWithDifferentPlanting) {
		this.trialInfos = trialInfos;
		this.checkIfSameTrialWithDifferentPlanting = checkIfSameTrialWithDifferentPlanting;
	}

	@Override
	public int getRowCount() {
		return trialInfos.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	/**
	 * Typed columns let JTable render and sort ids and dates by value rather than as text.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 1: return Integer.class;
		case 2:
		case 3: return Date.class;
		default: return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		TrialInfo info = trialInfos.get(row);
		switch (column) {
		case 0: return info.trial.getTrialName();
		case 1: return info.trial.getTrialId();
		case 2: return info.trial.getTrialPlantingDate();
		// Every column past the planting date shows the latest sample date.
		default: return info.latestSampleDate;
		}
	}

	public TrialInfo getTrialInfoAt(int row) {
		return trialInfos.get(row);
	}

	/**
	 * @return false when KDXplore holds the trial with another planting date
	 */
	public boolean isPlantingDateOkForDownload(int row) {
		// A null or empty reason from the check means the trial may be downloaded.
		return Check.isEmpty(checkIfSameTrialWithDifferentPlanting.apply(trialInfos.get(row).trial));
	}
}
