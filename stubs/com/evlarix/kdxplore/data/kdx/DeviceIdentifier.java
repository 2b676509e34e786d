// Stand-in, part of the desktop program's trial database (not in this tree): a device that data
// comes from, by name and type.
package com.evlarix.kdxplore.data.kdx;

public class DeviceIdentifier {

	private int deviceIdentifierId;
	private String deviceName;
	private DeviceType deviceType;

	public DeviceIdentifier(String deviceName, DeviceType deviceType) {
		this.deviceName = deviceName;
		this.deviceType = deviceType;
	}

	public int getDeviceIdentifierId() {
		return deviceIdentifierId;
	}

	public void setDeviceIdentifierId(int deviceIdentifierId) {
		this.deviceIdentifierId = deviceIdentifierId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	@Override
	public String toString() {
		return deviceName;
	}
}
