// Stand-in, part of the desktop program's trial database (not in this tree): a device and the
// operator who collects data on it.
package com.evlarix.kdxplore.data.kdx;

import java.util.Objects;

public class DeviceAndOperator {

	public final DeviceIdentifier deviceIdentifier;
	public final String operatorName;

	public DeviceAndOperator(DeviceIdentifier deviceIdentifier, String operatorName) {
		this.deviceIdentifier = deviceIdentifier;
		this.operatorName = operatorName;
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof DeviceAndOperator)) return false;
		DeviceAndOperator other = (DeviceAndOperator) o;
		return deviceIdentifier.getDeviceIdentifierId() == other.deviceIdentifier.getDeviceIdentifierId()
				&& Objects.equals(operatorName, other.operatorName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(deviceIdentifier.getDeviceIdentifierId(), operatorName);
	}

	@Override
	public String toString() {
		return deviceIdentifier.getDeviceName() + " / " + operatorName;
	}
}
