package com.evlarix.kdxchange.easyshare;

import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;

import java.util.EventListener;

/**
 * Told of the devices known to a Kds2xDataProvider. Events arrive on the event dispatch thread.
 */
public interface DataProviderListener extends EventListener {

	/**
	 * An allowed device has connected; it listens for requests at remoteAddress:port.
	 */
	void serverStarted(Object source, String remoteAddress, int port,
			Kds2xServer_v1.ConnectRequest request, DeviceAndOperator deviceAndOperator);

	/**
	 * A known device connected under another name; oldName is the one it had.
	 */
	void deviceNameChanged(Object source, String oldName, Kds2xServer_v1.ConnectRequest request);

	/**
	 * allowed is ALLOWED or BLOCKED, as set by setDeviceAllowed.
	 */
	void deviceApprovalChanged(Object source, String serial, AllowedToConnect allowed);

	/**
	 * A device connected for the first time or its busy state changed (connected true), or it
	 * was removed (connected false).
	 */
	void deviceStatusChanged(Object source, String serial, boolean connected);

	/**
	 * Sent only for a device the provider already knows.
	 */
	void deviceVersionInfoChanged(Object source, String serial, Kds2xDataProvider.KdsmartVersionInfo versionInfo);
}
