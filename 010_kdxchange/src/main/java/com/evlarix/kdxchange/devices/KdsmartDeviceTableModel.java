/*
 * Mirrors the device list of a Kds2xDataProvider for a JTable. The constructor registers a
 * listener, the model keeps only serial numbers in row order, and every cell is read from the
 * provider on demand. A status event with connected true appends an unseen serial, and one with
 * false removes it. The other events only repaint the row of a serial already shown. A device the
 * provider knew before this model was built appears only once such a status event arrives for it.
 */
package com.evlarix.kdxchange.devices;

import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdxchange.easyshare.AllowedToConnect;
import com.evlarix.kdxchange.easyshare.DataProviderListener;
import com.evlarix.kdxchange.easyshare.Kds2xDataProvider;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;
import com.evlarix.util.ImageId;
import com.evlarix.util.KDClientUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * One row per device known to the data provider, in the order they first connected. The rows
 * follow the provider's events.
 */
public class KdsmartDeviceTableModel extends AbstractTableModel {

	/** Shows the approval with the Allow or Block icon. */
	public static class AllowedToConnectRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// The label keeps the text the default renderer gives the value; only the icon
			// changes. A null or pending value clears the icon, so a reused label shows no stale
			// one.
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			AllowedToConnect allowed = (AllowedToConnect) value;
			label.setIcon(allowed == null || allowed.isPending() ? null
					: KDClientUtils.getIcon(allowed.isAllowed() ? ImageId.ALLOW : ImageId.BLOCK));
			return label;
		}
	}

	private static final String[] COLUMN_NAMES = { "Device", "Serial", "Operator", "Status", "Busy", "KDS Version" };
	private static final Class<?>[] COLUMN_CLASSES = { String.class, String.class, String.class, AllowedToConnect.class,
			Boolean.class, String.class };

	private final Kds2xDataProvider dataProvider;
	/**
	 * Row index to serial, the only row state kept here; events for a serial not in this list only
	 * show up if they are status events with connected true.
	 */
	private final List<String> serials = new ArrayList<>();
	private boolean showingKdsmartVersion;

	private final DataProviderListener listener = new DataProviderListener() {
		@Override
		public void serverStarted(Object source, String remoteAddress, int port, Kds2xServer_v1.ConnectRequest request,
				DeviceAndOperator deviceAndOperator) {
			updateRow(request.serial);
		}

		@Override
		public void deviceNameChanged(Object source, String oldName, Kds2xServer_v1.ConnectRequest request) {
			updateRow(request.serial);
		}

		@Override
		public void deviceApprovalChanged(Object source, String serial, AllowedToConnect allowed) {
			updateRow(serial);
		}

		@Override
		public void deviceStatusChanged(Object source, String serial, boolean connected) {
			// Disconnected and shown: the row is removed. Connected and new: it is appended as the
			// last row. Connected and shown (for example a busy change): the row is repainted. A
			// disconnect for a serial that isn't shown does nothing.
			int row = serials.indexOf(serial);
			if (! connected) {
				if (row >= 0) {
					serials.remove(row);
					fireTableRowsDeleted(row, row);
				}
			}
			else if (row < 0) {
				serials.add(serial);
				fireTableRowsInserted(serials.size() - 1, serials.size() - 1);
			}
			else {
				fireTableRowsUpdated(row, row);
			}
		}

		@Override
		public void deviceVersionInfoChanged(Object source, String serial, Kds2xDataProvider.KdsmartVersionInfo versionInfo) {
			updateRow(serial);
		}
	};

	public KdsmartDeviceTableModel(Kds2xDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		dataProvider.addDataProviderListener(listener);
	}

	public Kds2xDataProvider getDataProvider() {
		return dataProvider;
	}

	public boolean isShowingKdsmartVersion() {
		return showingKdsmartVersion;
	}

	public void setShowingKdsmartVersion(boolean showingKdsmartVersion) {
		this.showingKdsmartVersion = showingKdsmartVersion;
		// The column count depends on this flag, so the whole structure is announced as changed
		// and the table rebuilds its columns.
		fireTableStructureChanged();
	}

	public void deviceReconnected(Kds2xServer_v1.ConnectRequest request) {
		updateRow(request.serial);
	}

	/** The device is forgotten: when it connects again it is pending. */
	public void removeSerialNumber(String serial) {
		// serials is not touched here: the provider's removal fires deviceStatusChanged with
		// false, and that listener takes the row out.
		dataProvider.removeDevice(serial);
	}

	public AllowedToConnect getDeviceAllowed(String serial) {
		return dataProvider.getDeviceAllowed(serial);
	}

	public Optional<AllowedToConnect> getAllowedToConnect(int row) {
		// Empty when the provider has no record for the row's serial.
		return Optional.ofNullable(dataProvider.getDeviceAllowed(serials.get(row)));
	}

	public String getSerialNumber(int row) {
		return serials.get(row);
	}

	private void updateRow(String serial) {
		int row = serials.indexOf(serial);
		if (row >= 0) {
			fireTableRowsUpdated(row, row);
		}
	}

	@Override
	public int getRowCount() {
		return serials.size();
	}

	@Override
	public int getColumnCount() {
		// Without version info the last column, KDS Version, is dropped: 6 columns become 5,
		// indexes 0 to 4.
		return showingKdsmartVersion ? COLUMN_NAMES.length : COLUMN_NAMES.length - 1;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		String serial = serials.get(row);
		switch (column) {
		case 0:
			return dataProvider.getDeviceName(serial);
		case 1:
			return serial;
		case 2:
			return dataProvider.getOperatorName(serial);
		case 3:
			return dataProvider.getDeviceAllowed(serial);
		case 4:
			return dataProvider.isDeviceBusy(serial);
		default:
			// Column 5, asked for only while showingKdsmartVersion is set. A device with no
			// version info yet gets a null cell.
			Kds2xDataProvider.KdsmartVersionInfo versionInfo = dataProvider.getKdsmartVersionInfo(serial);
			return versionInfo == null ? null : versionInfo.toString();
		}
	}
}
