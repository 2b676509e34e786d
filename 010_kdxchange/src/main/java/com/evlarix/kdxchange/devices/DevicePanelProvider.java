package com.evlarix.kdxchange.devices;

/**
 * Finds the panel of a connected device; null when there is none.
 */
public interface DevicePanelProvider {

	KdsmartDevicePanel getByDeviceSerial(String deviceSerial);

	/**
	 * Used to find the panel to reload after a request, by device name.
	 */
	KdsmartDevicePanel getByDeviceName(String deviceName);
}
