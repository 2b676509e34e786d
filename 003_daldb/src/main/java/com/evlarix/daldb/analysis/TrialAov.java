/*
 * Maps a row of trialaov, holding the summary statistics of one statistical method within a trial
 * analysis. Each row has its own TrialAOVId key and points to its parent through TrialAnalysisId.
 * That link is not part of the key, so one analysis can own several rows. TrialAovFactor and
 * TrialMean rows refer back here through TrialAOVId.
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

@Table(name = "trialaov")
@KDDartEntity(dalTagName = "TrialAov", 
	listOps = { }, getOps = { })

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialAov extends DartEntityImpl {

	@Id
	@Column(name = "TrialAOVId", nullable=false)
	private Integer trialAovId;
	public Integer getTrialAovId() {
		return this.trialAovId;
	}

	public void setTrialAovId(Integer v) {
		this.trialAovId = v;
	}

	// Links this row to trialanalysis by TrialAnalysisId; unlike the same field in
	// TrialAnalysisFactor, it carries no @Id.
	@JoinTable(name = "trialanalysis", joinColumns = @JoinColumn(name = "TrialAnalysisId", referencedColumnName = "TrialAnalysisId"))
	@Column(name = "TrialAnalysisId", nullable=false )
	private Integer trialAnalysisId;
	public Integer getTrialAnalysisId() {
		return this.trialAnalysisId;
	}

	public void setTrialAnalysisId(Integer v) {
		this.trialAnalysisId = v;
	}

	@Column(name = "StatisticalMethod", nullable=false, length=255 )
	private String statisticalMethod;
	public String getStatisticalMethod() {
		return this.statisticalMethod;
	}

	public void setStatisticalMethod(String v) {
		this.statisticalMethod = v;
	}

	// GeneralMean, LSD, CoV, EDF and SED are all nullable Doubles, so a row can be stored with any
	// of them missing. Unboxing a null one into a double throws NullPointerException.
	@Column(name = "GeneralMean", nullable=true )
	private Double generalMean;
	public Double getGeneralMean() {
		return this.generalMean;
	}

	public void setGeneralMean(Double v) {
		this.generalMean = v;
	}

	@Column(name = "LSD", nullable=true )
	private Double lsd;
	public Double getLsd() {
		return this.lsd;
	}

	public void setLsd(Double v) {
		this.lsd = v;
	}

	@Column(name = "CoV", nullable=true )
	private Double cov;
	public Double getCov() {
		return this.cov;
	}

	public void setCov(Double v) {
		this.cov = v;
	}

	@Column(name = "EDF", nullable=true )
	private Double edf;
	public Double getEdf() {
		return this.edf;
	}

	public void setEdf(Double v) {
		this.edf = v;
	}

	@Column(name = "SED", nullable=true )
	private Double sed;
	public Double getSed() {
		return this.sed;
	}

	public void setSed(Double v) {
		this.sed = v;
	}
}
