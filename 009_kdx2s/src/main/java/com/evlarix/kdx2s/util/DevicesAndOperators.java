package com.evlarix.kdx2s.util;

import com.evlarix.kdxplore.Shared;
import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;
import com.evlarix.kdxplore.data.kdx.DeviceIdentifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The device identifiers and operator names known to the desktop program, offered when a device
 * is allowed to connect.
 */
public class DevicesAndOperators {

	private final List<String> initialOperatorNames;
	/**
	 * Keeps the order of first addition and ignores duplicates.
	 */
	private final Set<String> operatorNames = new LinkedHashSet<>();
	private final List<DeviceIdentifier> deviceIdentifiers = new ArrayList<>();

	/**
	 * @param operatorNames the operators known from the start (kept by clear())
	 */
	public DevicesAndOperators(String[] operatorNames) {
		// Arrays.asList is backed by the caller's array, so later changes to that array show up in
		// clear().
		this.initialOperatorNames = Arrays.asList(operatorNames);
		this.operatorNames.addAll(initialOperatorNames);
	}

	/**
	 * The database keeps no record of the device identifier and operator that a serial number
	 * was used with, so none is known.
	 */
	public Set<DeviceAndOperator> getDeviceAndOperatorSetFor(String serial) {
		return Collections.emptySet();
	}

	/**
	 * Forgets the device identifiers and the operators added since the start.
	 */
	public void clear() {
		deviceIdentifiers.clear();
		operatorNames.clear();
		operatorNames.addAll(initialOperatorNames);
	}

	/**
	 * Replaces the known device identifiers by those of the database; an error leaves none.
	 */
	public void loadUsing(KdxploreDatabase kdxdb) {
		// Cleared first, so a failed load leaves no identifiers and only the initial operators.
		clear();
		try {
			deviceIdentifiers.addAll(kdxdb.getDeviceIdentifierMap().values());
		}
		catch (IOException e) {
			Shared.Log.w("DevicesAndOperators", "loadUsing", e);
		}
	}

	/**
	 * Returns a new list in load order; the stored list is not changed.
	 */
	List<DeviceIdentifier> getDeviceIdentifiers(Predicate<DeviceIdentifier> filter) {
		List<DeviceIdentifier> result = new ArrayList<>();
		for (DeviceIdentifier devid : deviceIdentifiers) {
			if (filter.test(devid)) {
				result.add(devid);
			}
		}
		return result;
	}

	void addDeviceIdentifier(DeviceIdentifier devid) {
		deviceIdentifiers.add(devid);
	}

	List<String> getOperatorNames() {
		// A copy, so callers can't change the stored names.
		return new ArrayList<>(operatorNames);
	}

	void addOperatorName(String operatorName) {
		operatorNames.add(operatorName);
	}
}
