// Stand-in for JsonUtil of the field-device app's library, which can't be had: a Gson builder
// that reads and writes dates in the format given (Gson's default when none is given).
package com.evlarix.kdsmart.db.util;

import com.google.gson.GsonBuilder;

public class JsonUtil {

	public static GsonBuilder newGsonBuilder(String dateFormat) {
		GsonBuilder builder = new GsonBuilder();
		if (dateFormat != null && ! dateFormat.isEmpty()) {
			builder.setDateFormat(dateFormat);
		}
		return builder;
	}
}
