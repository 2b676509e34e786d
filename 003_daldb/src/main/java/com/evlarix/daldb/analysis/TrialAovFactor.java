/*
 * Maps a row of trialaovfactor, attaching one factor value of up to 255 characters to a TrialAov
 * row. It mirrors TrialAnalysisFactor but keys on TrialAOVId instead of TrialAnalysisId. The pair
 * of TrialAOVId and FactorId, both marked @Id, identifies a row.
 */
package com.evlarix.daldb.analysis;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "trialaovfactor")
@KDDartEntity(dalTagName = "TrialAovFactor", 
	listOps = { }, getOps = { })

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialAovFactor extends DartEntityImpl {

	// The @JoinTable points at the TrialAOVId column of trialaov, which is the key of TrialAov.
	@Id
	@JoinTable(name = "trialaov", joinColumns = @JoinColumn(name = "TrialAOVId", referencedColumnName = "TrialAOVId"))
	@Column(name = "TrialAOVId", nullable=false)
	private Integer trialAovId;
	public Integer getTrialAovId() {
		return this.trialAovId;
	}

	public void setTrialAovId(Integer v) {
		this.trialAovId = v;
	}

	@Id
	@Column(name = "FactorId", nullable=false )
	private Integer factorId;
	public Integer getFactorId() {
		return this.factorId;
	}

	public void setFactorId(Integer v) {
		this.factorId = v;
	}

	@Column(name = "FactorValue", nullable=false, length=255 )
	private String factorValue;
	public String getFactorValue() {
		return this.factorValue;
	}

	public void setFactorValue(String v) {
		this.factorValue = v;
	}
}
