package com.evlarix.kdxchange.util;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdxplore.data.kdx.SampleGroup;

import java.util.List;
import java.util.Map;

/**
 * Trials dragged as a list or as bundles.
 */
public interface TrialTransferable {

	/**
	 * Satisfied by KdxTransferable.isForKdxplore in TrialListTransferable.
	 */
	boolean isForKdxplore();

	/**
	 * The sample groups that the drag offers for each trial; empty when the drag offers none.
	 */
	Map<Trial,List<SampleGroup>> getSampleGroupByTrial();

	Iterable<Trial> getTrials();
}
