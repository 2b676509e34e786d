// Stand-in for the TraitValue entity of the field-device app's entity library, which can't be had:
// only the format in which a sample's measure date and time is shown.
package com.evlarix.kdsmart.db.entities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TraitValue {

	public static DateFormat getSampleMeasureDateTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
