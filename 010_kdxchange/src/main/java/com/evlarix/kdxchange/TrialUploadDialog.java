/*
 * Shows a modal dialog built from the given devices and trials, and ask() blocks until the user
 * chooses. Each device becomes a check box, and each trial a label with a combo box of its sample
 * groups. Item events on the boxes keep Upload enabled only while a box is ticked and every combo
 * has a selection. Upload reads every combo into one map of sample group id by trial and pairs it
 * with each ticked device. Cancel or the window's close box disposes the dialog and leaves the
 * result null.
 */
package com.evlarix.kdxchange;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdxchange.devices.TransferRequestBuilder;
import com.evlarix.kdxchange.util.TrialUploadRequestData;
import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;
import com.evlarix.kdxplore.data.kdx.DeviceIdentifier;
import com.evlarix.kdxplore.data.kdx.SampleGroup;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.privozo.ui.GuiUtil;

/**
 * Asks which devices the trials go to, and which of its sample groups goes with each trial. The
 * device shown when the drop was made is ticked to begin with; upload needs at least one device
 * and a sample group for every trial.
 */
public class TrialUploadDialog extends JDialog {

	/**
	 * Returns the sample group chosen for each trial by device chosen, or null when cancelled.
	 */
	public static Map<TransferRequestBuilder,TrialUploadRequestData> ask(
			Window owner,
			List<Trial> trials,
			KdxploreDatabase kdxdb,
			Map<Trial,List<SampleGroup>> sampleGroupsByTrial,
			List<TransferRequestBuilder> builders,
			TransferRequestBuilder current,
			Map<Integer,DeviceIdentifier> deviceIdMap)
	{
		// The dialog is application-modal, so setVisible returns only once Upload, Cancel or the
		// close box has disposed it; only then is result read.
		TrialUploadDialog dialog = new TrialUploadDialog(owner, trials, sampleGroupsByTrial, builders, current);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return dialog.result;
	}

	/**
	 * Insertion order follows the builders list, so the result map lists devices in that order
	 * too.
	 */
	private final Map<JCheckBox,TransferRequestBuilder> builderByCheckBox = new LinkedHashMap<>();
	/**
	 * Keys are the trials in the order given; the upload loop reads one selection per key.
	 */
	private final Map<Trial,JComboBox<SampleGroup>> comboByTrial = new LinkedHashMap<>();

	private Map<TransferRequestBuilder,TrialUploadRequestData> result;

	@SuppressWarnings("serial")
	private final Action uploadAction = new AbstractAction("Upload") {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Built once and shared: every ticked device gets a TrialUploadRequestData over this
			// same map. Upload is only enabled when every combo had a selection, so sg is not
			// expected to be null here.
			Map<Trial,Integer> sampleGroupIdByTrial = new HashMap<>();
			for (Trial trial : comboByTrial.keySet()) {
				SampleGroup sg = (SampleGroup) comboByTrial.get(trial).getSelectedItem();
				sampleGroupIdByTrial.put(trial, sg.getSampleGroupId());
			}
			// Assigned only here, so it stays null when the dialog closes any other way, which
			// ask() reports as cancelled.
			result = new LinkedHashMap<>();
			for (JCheckBox cb : builderByCheckBox.keySet()) {
				if (cb.isSelected()) {
					result.put(builderByCheckBox.get(cb), new TrialUploadRequestData(sampleGroupIdByTrial));
				}
			}
			dispose();
		}
	};

	@SuppressWarnings("serial")
	private final Action cancelAction = new AbstractAction("Cancel") {
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	private TrialUploadDialog(Window owner,
			List<Trial> trials,
			Map<Trial,List<SampleGroup>> sampleGroupsByTrial,
			List<TransferRequestBuilder> builders,
			TransferRequestBuilder current)
	{
		super(owner, "Upload Trials to Devices", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Box devicesBox = Box.createVerticalBox();
		devicesBox.add(GuiUtil.createLabelSeparator("Devices"));
		for (TransferRequestBuilder builder : builders) {
			DeviceAndOperator devop = builder.getDeviceAndOperator();
			JCheckBox cb = new JCheckBox(builder.getDeviceName() + (devop == null ? "" : " (" + devop + ")"));
			cb.setName("device:" + builder.getDeviceName());
			// Ticked when this builder is the current one (compared by identity) or the only one.
			// Otherwise the user must tick a box before Upload enables.
			cb.setSelected(builder == current || builders.size() == 1);
			// Only device boxes re-check the Upload state; a combo built with items starts with
			// its first item selected.
			cb.addItemListener(e -> updateUploadAction());
			builderByCheckBox.put(cb, builder);
			devicesBox.add(cb);
		}

		JPanel trialsPanel = new JPanel(new GridLayout(0, 2, 8, 2));
		for (Trial trial : trials) {
			List<SampleGroup> sampleGroups = sampleGroupsByTrial.get(trial);
			// A trial missing from the map gets an empty list, so it still gets a row.
			if (sampleGroups == null) {
				sampleGroups = Collections.emptyList();
			}
			JComboBox<SampleGroup> combo = new JComboBox<>(sampleGroups.toArray(new SampleGroup[sampleGroups.size()]));
			combo.setName("sampleGroup:" + trial.getTrialName());
			// An empty combo has no selected item, which keeps Upload disabled, because that trial
			// has no sample group to send.
			combo.setEnabled(! sampleGroups.isEmpty());
			comboByTrial.put(trial, combo);
			trialsPanel.add(new JLabel(trial.getTrialName()));
			trialsPanel.add(combo);
		}

		Box trialsBox = Box.createVerticalBox();
		trialsBox.add(GuiUtil.createLabelSeparator("Sample Group for each Trial"));
		trialsBox.add(trialsPanel);

		JButton cancelButton = new JButton(cancelAction);
		cancelButton.setName("cancel");
		JButton uploadButton = new JButton(uploadAction);
		uploadButton.setName("upload");

		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalGlue());
		buttons.add(cancelButton);
		buttons.add(Box.createHorizontalStrut(8));
		buttons.add(uploadButton);

		Container cp = getContentPane();
		cp.add(devicesBox, BorderLayout.NORTH);
		cp.add(new JScrollPane(trialsBox), BorderLayout.CENTER);
		cp.add(buttons, BorderLayout.SOUTH);

		// Sets the starting state. For example, Upload is disabled when there are two or more
		// builders and none of them is current.
		updateUploadAction();
		pack();
	}

	private void updateUploadAction() {
		boolean anyDevice = builderByCheckBox.keySet().stream().anyMatch(JCheckBox::isSelected);
		// allMatch is true for no combos, so with an empty trial list a ticked device alone
		// enables Upload.
		boolean allTrials = comboByTrial.values().stream().allMatch(c -> c.getSelectedItem() != null);
		uploadAction.setEnabled(anyDevice && allTrials);
	}
}
