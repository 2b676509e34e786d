// Stand-in for TrialInfo of the field-device app's library, which can't be had: a trial on a
// device with what the device knows of it.
package com.evlarix.kdsmart.kdxs;

import com.evlarix.kdsmart.db.entities.PlotAttribute;
import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.db.entities.TrialAttribute;

import java.util.Collection;
import java.util.Date;

public class TrialInfo {

	public Trial trial;
	public Date latestSampleDate;
	public Collection<TrialAttribute> trialAttributes;
	public Collection<PlotAttribute> plotAttributes;
	public Collection<Integer> trialTraitIds;
}
