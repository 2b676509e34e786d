/*
 * Embeddable pair of non-null integer columns, TrialEventId and FactorId, that together identify
 * one TrialEventFactor row; it has only getters and setters, and no equals or hashCode of its own.
 */
package com.evlarix.daldb.core;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The composite key of TrialEventFactor. Only Integer fields, as EmbeddedIdInfo requires.
 */
@Embeddable
public class Id_TrialEventFactor {

	@Column(name = "TrialEventId", nullable = false)
	private Integer trialEventId;

	@Column(name = "FactorId", nullable = false)
	private Integer factorId;

	public Integer getTrialEventId() {
		return trialEventId;
	}
	public void setTrialEventId(Integer value) {
		this.trialEventId = value;
	}

	public Integer getFactorId() {
		return factorId;
	}
	public void setFactorId(Integer value) {
		this.factorId = value;
	}
}
