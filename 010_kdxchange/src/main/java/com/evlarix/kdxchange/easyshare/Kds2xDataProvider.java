package com.evlarix.kdxchange.easyshare;

import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;

/**
 * The devices that have asked to connect, by serial number: whether each is allowed, pending or
 * blocked, its name, operator, KDSmart version and whether it is busy.
 */
public interface Kds2xDataProvider {

	public static class KdsmartVersionInfo {
		public final String serial;
		/**
		 * Integer, so it may be null. toString then shows "null".
		 */
		public final Integer code;
		public final String name;

		public KdsmartVersionInfo(String serial, Integer code, String name) {
			this.serial = serial;
			this.code = code;
			this.name = name;
		}

		@Override
		public String toString() {
			return name + " (" + code + ")";
		}
	}

	/**
	 * A device asks to connect: a new serial becomes pending. When the device is allowed the
	 * listeners are told that it started serving at remoteAddress:port.
	 * @return the device's state
	 */
	AllowedToConnect deviceConnected(String remoteAddress, int port, Kds2xServer_v1.ConnectRequest request);

	/**
	 * @return null for an unknown serial
	 */
	AllowedToConnect getDeviceAllowed(String serial);

	/**
	 * null for an unknown serial.
	 */
	String getDeviceName(String serial);

	/**
	 * @return null until the device is allowed
	 */
	String getOperatorName(String serial);

	/**
	 * @param deviceAndOperator null blocks the device
	 */
	void setDeviceAllowed(String serial, DeviceAndOperator deviceAndOperator);

	/**
	 * Forgets the device and its approval, so it is pending when it connects again. Listeners get
	 * a not-connected status.
	 */
	void removeDevice(String serial);

	KdsmartVersionInfo getKdsmartVersionInfo(String serial);

	void setKdsmartVersionInfo(KdsmartVersionInfo versionInfo);

	/**
	 * false for an unknown serial.
	 */
	boolean isDeviceBusy(String serial);

	/**
	 * Ignored for an unknown serial.
	 */
	void setDeviceBusy(String serial, boolean busy);

	void addDataProviderListener(DataProviderListener listener);
}
