/*
 * Carries tag bundles, keyed by bundle name, through a drag or paste. The inherited fields tell
 * which device, if any, they came from and where to fetch them.
 */
package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Tag;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class TagBundleTransferable extends KdxTransferable {

	public final Map<String,List<Tag>> tagsByTagBundle;

	public TagBundleTransferable(String deviceName, String deviceSerial, URL url, String gsonDateFormat,
			Map<String,List<Tag>> tagsByTagBundle)
	{
		super(deviceName, deviceSerial, url, gsonDateFormat);
		this.tagsByTagBundle = tagsByTagBundle;
	}
}
