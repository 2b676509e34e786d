/*
 * Maps a row of trialmean: one mean value for a genotype, optionally under a treatment, within a
 * TrialAov result. Each row has its own TrialMeanId key and refers to its TrialAov through
 * TrialAOVId, so one result can hold many means. Alongside the mean it stores SuccessfulRep and a
 * weight, and optionally a rank, EMS and a standard error.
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

@Table(name = "trialmean")
@KDDartEntity(dalTagName = "TrialMean", 
	listOps = { }, getOps = { })

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialMean extends DartEntityImpl {

	@Id
	@Column(name = "TrialMeanId", nullable=false)
	private Integer trialMeanId;
	public Integer getTrialMeanId() {
		return this.trialMeanId;
	}

	public void setTrialMeanId(Integer v) {
		this.trialMeanId = v;
	}

	// Links this row to trialaov by TrialAOVId; the link is not part of the key.
	@JoinTable(name = "trialaov", joinColumns = @JoinColumn(name = "TrialAOVId", referencedColumnName = "TrialAOVId"))
	@Column(name = "TrialAOVId", nullable=false )
	private Integer trialAovId;
	public Integer getTrialAovId() {
		return this.trialAovId;
	}

	public void setTrialAovId(Integer v) {
		this.trialAovId = v;
	}

	@Column(name = "GenotypeId", nullable=false )
	private Integer genotypeId;
	public Integer getGenotypeId() {
		return this.genotypeId;
	}

	public void setGenotypeId(Integer v) {
		this.genotypeId = v;
	}

	// Nullable, so a mean can be stored for a genotype with no treatment.
	@Column(name = "TreatmentId", nullable=true )
	private Integer treatmentId;
	public Integer getTreatmentId() {
		return this.treatmentId;
	}

	public void setTreatmentId(Integer v) {
		this.treatmentId = v;
	}

	@Column(name = "MeanValue", nullable=false )
	private Double meanValue;
	public Double getMeanValue() {
		return this.meanValue;
	}

	public void setMeanValue(Double v) {
		this.meanValue = v;
	}

	// SuccessfulRep is a Double rather than an Integer, so the column accepts fractional values.
	@Column(name = "SuccessfulRep", nullable=false )
	private Double successfulRep;
	public Double getSuccessfulRep() {
		return this.successfulRep;
	}

	public void setSuccessfulRep(Double v) {
		this.successfulRep = v;
	}

	@Column(name = "Weight", nullable=false )
	private Double weight;
	public Double getWeight() {
		return this.weight;
	}

	public void setWeight(Double v) {
		this.weight = v;
	}

	// Rank, EMS and StandardError are the nullable ones among the measures. Rank is an Integer,
	// while the other two are Doubles.
	@Column(name = "Rank", nullable=true )
	private Integer rank;
	public Integer getRank() {
		return this.rank;
	}

	public void setRank(Integer v) {
		this.rank = v;
	}

	@Column(name = "EMS", nullable=true )
	private Double ems;
	public Double getEms() {
		return this.ems;
	}

	public void setEms(Double v) {
		this.ems = v;
	}

	@Column(name = "StandardError", nullable=true )
	private Double standardError;
	public Double getStandardError() {
		return this.standardError;
	}

	public void setStandardError(Double v) {
		this.standardError = v;
	}
}
