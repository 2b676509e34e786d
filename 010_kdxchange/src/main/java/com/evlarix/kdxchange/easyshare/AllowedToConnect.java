package com.evlarix.kdxchange.easyshare;

/**
 * Whether a device (by serial number) may connect: a device not yet decided on is pending.
 */
public enum AllowedToConnect {
	ALLOWED,
	PENDING,
	BLOCKED;

	public boolean isAllowed() {
		return this == ALLOWED;
	}

	/**
	 * A pending device is neither allowed nor blocked.
	 */
	public boolean isNotAllowed() {
		return this == BLOCKED;
	}

	public boolean isPending() {
		return this == PENDING;
	}
}
