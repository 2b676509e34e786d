/*
 * Carries a plain list of traits through a drag or paste. The inherited fields name the source
 * device, with a null serial when none.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trait;

import java.net.URL;
import java.util.List;

public class TraitListTransferable extends KdxTransferable {

	public final List<Trait> traits;

	public TraitListTransferable(String deviceName, String deviceSerial, URL url, String gsonDateFormat,
			List<Trait> traits)
	{
		super(deviceName, deviceSerial, url, gsonDateFormat);
		this.traits = traits;
	}
}
