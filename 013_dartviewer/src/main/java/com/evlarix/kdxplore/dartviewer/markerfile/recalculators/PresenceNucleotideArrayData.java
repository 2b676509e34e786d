package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

import java.util.function.LongUnaryOperator;

/**
 * Row data whose calls record presence or absence; each count has an overload taking an operator.
 */
public interface PresenceNucleotideArrayData extends NucleotideArrayData<String> {

	/**
	 * @return the number of samples present for the current row which use the
	 *         given filter()
	 */
	int getPresentCount(LongUnaryOperator op);

	/**
	 * @return the number of samples absent for the current row which use the
	 *         given filter()
	 */
	int getAbsentCount(LongUnaryOperator op);

	/**
	 * @return the number of samples present for the current row
	 */
	int getPresentCount();

	/**
	 * @return the number of samples absent for the current row
	 */
	int getAbsentCount();

}
