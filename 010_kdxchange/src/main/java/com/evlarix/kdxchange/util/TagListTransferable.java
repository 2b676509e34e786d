/*
 * Carries a plain list of tags through a drag or paste. The inherited fields name the source
 * device, with a null serial when none.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Tag;

import java.net.URL;
import java.util.List;

public class TagListTransferable extends KdxTransferable {

	public final List<Tag> tags;

	public TagListTransferable(String deviceName, String deviceSerial, URL url, String gsonDateFormat,
			List<Tag> tags)
	{
		super(deviceName, deviceSerial, url, gsonDateFormat);
		this.tags = tags;
	}
}
