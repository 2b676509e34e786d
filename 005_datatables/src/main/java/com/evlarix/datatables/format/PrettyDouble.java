/*
 * Wraps a double so toString prints four decimal places, with the fixed labels INF, -INF and NaN
 * for Double.MAX_VALUE, Double.MIN_VALUE and NaN.
 */
package com.evlarix.datatables.format;

import java.text.DecimalFormat;

public class PrettyDouble {

	double value;
	/**
	 * The pattern keeps at least one integer digit, so 0.5 prints as 0.5000.
	 */
	static DecimalFormat df = new DecimalFormat("#0.0000");
	static final String inf = "INF";
	static final String negInf = "-INF";

    public PrettyDouble(double value) { this.value = value;}
    
	@Override
	public String toString() {
		String string;
		if (value == Double.MAX_VALUE) string = inf;
		else if (value == Double.MIN_VALUE) string = negInf;
		else if (Double.isNaN(value)) string = "NaN";
		else string = df.format(value);
		return string;
	}
	
	public double getValue() { return value; }
}
