// Stand-in for the bundle base class of the field-device app's entity library, which can't be had.
package com.evlarix.kdsmart.db.entities;

public abstract class AbstractBundle {

	private int bundleId;
	private String bundleName;

	public int getBundleId() {
		return bundleId;
	}

	public void setBundleId(int bundleId) {
		this.bundleId = bundleId;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	@Override
	public String toString() {
		return bundleName;
	}
}
