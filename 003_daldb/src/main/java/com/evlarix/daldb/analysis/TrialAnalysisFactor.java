/*
 * Maps a row of trialanalysisfactor, attaching one factor value of up to 255 characters to a trial
 * analysis. Both trialAnalysisId and factorId carry @Id, so a row is identified by the pair, and
 * one analysis holds at most one value per factor.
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

@Table(name = "trialanalysisfactor")
@KDDartEntity(dalTagName = "TrialAnalysisFactor", 
	listOps = { }, getOps = { })

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialAnalysisFactor extends DartEntityImpl {

	// The @JoinTable names the TrialAnalysisId column of the trialanalysis table as what this id
	// refers to, which ties each factor row to a TrialAnalysis.
	@Id
	@JoinTable(name = "trialanalysis", joinColumns = @JoinColumn(name = "TrialAnalysisId", referencedColumnName = "TrialAnalysisId"))
	@Column(name = "TrialAnalysisId", nullable=false)
	private Integer trialAnalysisId;
	public Integer getTrialAnalysisId() {
		return this.trialAnalysisId;
	}

	public void setTrialAnalysisId(Integer v) {
		this.trialAnalysisId = v;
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
