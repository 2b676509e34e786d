package com.evlarix.kdxplore.dartviewer;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows Float cells with six decimals (for example 1.5f as "1.500000") and NaN as "?", and passes
 * other values to the default renderer unchanged.
 */
public class FloatTableCellRenderer extends DefaultTableCellRenderer {

	
	@Override
	protected void setValue(Object value) {
		if (value instanceof Float) {
			float fvalue = (Float)value;
			String svalue = Float.isNaN(fvalue) ? "?" : String.format("%.6f", fvalue);
			super.setValue(svalue);
		}
		else {
			super.setValue(value);
		}
	}

}
