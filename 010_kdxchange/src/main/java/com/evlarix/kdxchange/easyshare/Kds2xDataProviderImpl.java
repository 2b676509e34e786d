/*
 * Holds one Device record per serial in a HashMap guarded by this object's lock. Each mutator
 * reads or changes state inside synchronized, copies what its event needs into locals, and only
 * then calls fire. fire runs the listeners at once when already on the event thread and otherwise
 * posts them there. Only deviceConnected creates records; the other mutators return without firing
 * for an unknown serial.
 */
package com.evlarix.kdxchange.easyshare;

import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Kept in memory. Devices connect on the server's threads; the listeners are told on the event
 * dispatch thread.
 */
public class Kds2xDataProviderImpl implements Kds2xDataProvider {

	/**
	 * A new record is pending and has no name; deviceConnected always sets the name, so a null
	 * name marks a serial seen for the first time.
	 */
	private static class Device {
		String deviceName;
		AllowedToConnect allowed = AllowedToConnect.PENDING;
		DeviceAndOperator deviceAndOperator;
		KdsmartVersionInfo versionInfo;
		boolean busy;
	}

	private final Map<String, Device> deviceBySerial = new HashMap<>();

	private final List<DataProviderListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public AllowedToConnect deviceConnected(String remoteAddress, int port, Kds2xServer_v1.ConnectRequest request) {
		String oldName;
		AllowedToConnect allowed;
		DeviceAndOperator deviceAndOperator;
		// Only the map and the record are touched under the lock; events fire after it is
		// released, so listeners don't run while it is held.
		synchronized (this) {
			Device device = deviceBySerial.computeIfAbsent(request.serial, s -> new Device());
			oldName = device.deviceName;
			device.deviceName = request.deviceName;
			allowed = device.allowed;
			deviceAndOperator = device.deviceAndOperator;
		}
		// A first connect reports a new device, which adds its table row. A later connect under
		// another name reports the old name. The same name reports nothing here.
		if (oldName == null) {
			fire(l -> l.deviceStatusChanged(this, request.serial, true));
		}
		else if (! oldName.equals(request.deviceName)) {
			fire(l -> l.deviceNameChanged(this, oldName, request));
		}
		// Only an allowed device is reported as serving. A pending or blocked one just gets its
		// state back, and a pending one stays pending until setDeviceAllowed is called.
		if (allowed.isAllowed()) {
			fire(l -> l.serverStarted(this, remoteAddress, port, request, deviceAndOperator));
		}
		return allowed;
	}

	@Override
	public synchronized AllowedToConnect getDeviceAllowed(String serial) {
		Device device = deviceBySerial.get(serial);
		return device == null ? null : device.allowed;
	}

	@Override
	public synchronized String getDeviceName(String serial) {
		Device device = deviceBySerial.get(serial);
		return device == null ? null : device.deviceName;
	}

	@Override
	public synchronized String getOperatorName(String serial) {
		Device device = deviceBySerial.get(serial);
		return device == null || device.deviceAndOperator == null ? null : device.deviceAndOperator.operatorName;
	}

	@Override
	public void setDeviceAllowed(String serial, DeviceAndOperator deviceAndOperator) {
		// A non-null device and operator means allowed, and it is kept for getOperatorName; null
		// means blocked and clears it.
		AllowedToConnect allowed = deviceAndOperator == null ? AllowedToConnect.BLOCKED : AllowedToConnect.ALLOWED;
		synchronized (this) {
			Device device = deviceBySerial.get(serial);
			if (device == null) {
				return;
			}
			device.allowed = allowed;
			device.deviceAndOperator = deviceAndOperator;
		}
		fire(l -> l.deviceApprovalChanged(this, serial, allowed));
	}

	@Override
	public void removeDevice(String serial) {
		synchronized (this) {
			// An unknown serial fires nothing, so listeners see one removal per record.
			if (deviceBySerial.remove(serial) == null) {
				return;
			}
		}
		fire(l -> l.deviceStatusChanged(this, serial, false));
	}

	@Override
	public synchronized KdsmartVersionInfo getKdsmartVersionInfo(String serial) {
		Device device = deviceBySerial.get(serial);
		return device == null ? null : device.versionInfo;
	}

	@Override
	public void setKdsmartVersionInfo(KdsmartVersionInfo versionInfo) {
		synchronized (this) {
			Device device = deviceBySerial.get(versionInfo.serial);
			if (device == null) {
				return;
			}
			device.versionInfo = versionInfo;
		}
		fire(l -> l.deviceVersionInfoChanged(this, versionInfo.serial, versionInfo));
	}

	@Override
	public synchronized boolean isDeviceBusy(String serial) {
		Device device = deviceBySerial.get(serial);
		return device != null && device.busy;
	}

	@Override
	public void setDeviceBusy(String serial, boolean busy) {
		synchronized (this) {
			Device device = deviceBySerial.get(serial);
			if (device == null) {
				return;
			}
			device.busy = busy;
		}
		// A busy change is reported as a status change with connected true; the device table
		// repaints that row, or appends it if missing.
		fire(l -> l.deviceStatusChanged(this, serial, true));
	}

	@Override
	public void addDataProviderListener(DataProviderListener listener) {
		listeners.add(listener);
	}

	private void fire(Consumer<DataProviderListener> event) {
		// Listeners sit in a CopyOnWriteArrayList, so one added while an event runs doesn't
		// disturb that event's loop.
		Runnable r = () -> listeners.forEach(event);
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
