package com.evlarix.kdx2s.util;

import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;
import com.evlarix.kdxplore.data.kdx.DeviceIdentifier;
import com.evlarix.kdxplore.data.kdx.DeviceType;
import com.evlarix.util.Check;
import com.evlarix.util.MsgBox;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The device identifier and the operator that data from a device is kept under: one of the known
 * identifiers that pass a filter (or, when allowed, a new KDSmart one) and one of the known
 * operators (or another).
 */
public class DeviceAndOperatorPanel extends JPanel {

	private final JComboBox<String> deviceCombo = new JComboBox<>();
	private final JComboBox<String> operatorCombo = new JComboBox<>();
	/**
	 * The filtered identifiers, in the same order as their names in deviceCombo.
	 */
	private final List<DeviceIdentifier> deviceIdentifiers;

	private DeviceAndOperatorPanel(
			String prompt,
			String deviceName,
			String operatorName,
			DevicesAndOperators devicesAndOperators,
			boolean canAddDevice,
			Predicate<DeviceIdentifier> deviceFilter)
	{
		super(new BorderLayout(0, 8));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		deviceIdentifiers = devicesAndOperators.getDeviceIdentifiers(deviceFilter);
		for (DeviceIdentifier devid : deviceIdentifiers) {
			deviceCombo.addItem(devid.getDeviceName());
		}
		deviceCombo.setName("device");
		// Only an editable combo lets a device name that isn't listed be typed.
		deviceCombo.setEditable(canAddDevice);
		// On a combo that can't be edited, a name not in the list leaves the first listed device
		// selected.
		deviceCombo.setSelectedItem(deviceName);

		for (String name : devicesAndOperators.getOperatorNames()) {
			operatorCombo.addItem(name);
		}
		operatorCombo.setName("operator");
		operatorCombo.setEditable(true);
		// A blank operator keeps the first listed operator, which is selected when it is added.
		if (! Check.isEmpty(operatorName)) {
			operatorCombo.setSelectedItem(operatorName);
		}

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Device:"));
		fields.add(deviceCombo);
		fields.add(new JLabel("Operator:"));
		fields.add(operatorCombo);

		add(new JLabel(prompt), BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
	}

	private static String getText(JComboBox<String> combo) {
		// In an editable combo, typed text is not the selected item until it is committed, so it
		// is read from the editor.
		Object item = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
		// Null becomes "" and text is trimmed, so whitespace alone counts as blank.
		return item == null ? "" : item.toString().trim();
	}

	/**
	 * A device name that no listed identifier has becomes a new KDSmart identifier, saved in the
	 * database (when there is one).
	 * @return null if the device or the operator is blank
	 */
	private DeviceAndOperator getDeviceAndOperator(KdxploreDatabase kdxdb, DevicesAndOperators devicesAndOperators) throws IOException {
		String deviceName = getText(deviceCombo);
		String operatorName = getText(operatorCombo);
		if (deviceName.isEmpty() || operatorName.isEmpty()) {
			return null;
		}

		DeviceIdentifier found = null;
		// The match is exact and case-sensitive, and only the filtered identifiers are searched. A
		// device that was filtered out gets a new KDSmart identifier with the same name.
		for (DeviceIdentifier devid : deviceIdentifiers) {
			if (deviceName.equals(devid.getDeviceName())) {
				found = devid;
				break;
			}
		}
		if (found == null) {
			found = new DeviceIdentifier(deviceName, DeviceType.KDSMART);
			// With no database, the new identifier is kept only in devicesAndOperators.
			if (kdxdb != null) {
				// It is saved before being added. If saving throws, it is not added and the dialog
				// stays open.
				kdxdb.saveDeviceIdentifier(found);
			}
			devicesAndOperators.addDeviceIdentifier(found);
		}
		devicesAndOperators.addOperatorName(operatorName);
		return new DeviceAndOperator(found, operatorName);
	}

	/**
	 * Shows a modal dialog to choose the device identifier and operator.
	 * @param canAddDevice whether a device identifier not listed may be entered
	 * @param deviceFilter the known device identifiers offered
	 * @return the choice, null if cancelled
	 */
	public static DeviceAndOperator ask(
			Window owner,
			String title,
			KdxploreDatabase kdxdb,
			String deviceName,
			String operatorName,
			DevicesAndOperators devicesAndOperators,
			boolean canAddDevice,
			String prompt,
			Predicate<DeviceIdentifier> deviceFilter)
	{
		DeviceAndOperatorPanel panel = new DeviceAndOperatorPanel(
				prompt, deviceName, operatorName, devicesAndOperators, canAddDevice, deviceFilter);

		JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// A one-element array lets the listener hand the result back.
		DeviceAndOperator[] result = new DeviceAndOperator[1];
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			try {
				result[0] = panel.getDeviceAndOperator(kdxdb, devicesAndOperators);
				// A blank field beeps and keeps the dialog open.
				if (result[0] == null) {
					Toolkit.getDefaultToolkit().beep();
				}
				else {
					dialog.dispose();
				}
			}
			catch (IOException ex) {
				// The error is shown and the dialog stays open.
				MsgBox.error(dialog, ex, title);
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> dialog.dispose());

		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalGlue());
		buttons.add(okButton);
		buttons.add(cancelButton);
		panel.add(buttons, BorderLayout.SOUTH);

		dialog.setContentPane(panel);
		// Enter presses OK.
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// The dialog is application-modal, so this returns only after it is disposed. Cancel or
		// closing leaves null.
		dialog.setVisible(true);
		return result[0];
	}
}
