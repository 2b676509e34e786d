// Stand-in for the PlotAttribute entity of the field-device app's entity library, which can't be had.
package com.evlarix.kdsmart.db.entities;

public class PlotAttribute {

	private String plotAttributeName;

	public String getPlotAttributeName() {
		return plotAttributeName;
	}
}
