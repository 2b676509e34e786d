/*
 * Embeddable pair of non-null integer columns, TrialId and FactorId, that together identify one
 * TrialFactor row; it has only getters and setters, and no equals or hashCode of its own.
 */
package com.evlarix.daldb.core;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The composite key of TrialFactor. Only Integer fields, as EmbeddedIdInfo requires.
 */
@Embeddable
public class Id_TrialFactor {

	@Column(name = "TrialId", nullable = false)
	private Integer trialId;

	@Column(name = "FactorId", nullable = false)
	private Integer factorId;

	public Integer getTrialId() {
		return trialId;
	}
	public void setTrialId(Integer value) {
		this.trialId = value;
	}

	public Integer getFactorId() {
		return factorId;
	}
	public void setFactorId(Integer value) {
		this.factorId = value;
	}
}
