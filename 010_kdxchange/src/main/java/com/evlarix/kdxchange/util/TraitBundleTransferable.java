/*
 * Carries trait bundles, keyed by bundle name, through a drag or paste. The inherited fields tell
 * which device, if any, they came from and where to fetch them.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trait;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class TraitBundleTransferable extends KdxTransferable {

	public final Map<String,List<Trait>> traitsByTraitBundle;

	public TraitBundleTransferable(String deviceName, String deviceSerial, URL url, String gsonDateFormat,
			Map<String,List<Trait>> traitsByTraitBundle)
	{
		super(deviceName, deviceSerial, url, gsonDateFormat);
		this.traitsByTraitBundle = traitsByTraitBundle;
	}
}
