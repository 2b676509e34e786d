/*
 * Maps one row of the trialanalysis table to a bean that JPA can persist and JAXB can marshal,
 * recording which analyst ran which statistical model on which trial and when, plus an optional
 * note. Each column is a private field with a plain getter and setter. Because access is FIELD,
 * JAXB reads and writes the fields directly rather than going through the getters. Five Integer
 * fields hold the group ownership and permission values that the AccessControlled interface
 * requires, and their accessors are the overrides. TrialAnalysisId is the key that
 * TrialAnalysisFactor and TrialAov refer back to through their own TrialAnalysisId columns.
 */
package com.evlarix.daldb.analysis;

import com.evlarix.db.AccessControlled;
import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The dalTagName names this entity TrialAnalysis, and both operation arrays are empty, so no list
 * or get path is declared for it.
 */
@Table(name = "trialanalysis")
@KDDartEntity(dalTagName = "TrialAnalysis", 
	listOps = { }, getOps = { })

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialAnalysis extends DartEntityImpl implements AccessControlled {

	// Fields 
	@Id
	@Column(name = "TrialAnalysisId", nullable=false) 
	private Integer trialAnalysisId;
	public Integer getTrialAnalysisId() {
		return this.trialAnalysisId;
	}

	public void setTrialAnalysisId(Integer v) {
		this.trialAnalysisId = v;
	}

	@Column(name = "AnalystId", nullable=false) 
	private Integer analystId;
	public Integer getAnalystId() {
		return this.analystId;
	}

	public void setAnalystId(Integer v) {
		this.analystId = v;
	}

	@Column(name = "TrialId", nullable=false) 
	private Integer trialId;
	public Integer getTrialId() {
		return this.trialId;
	}

	public void setTrialId(Integer v) {
		this.trialId = v;
	}

	@Column(name = "StatisticalModel", nullable=false, length=255) 
	private String statisticalModel;
	public String getStatisticalModel() {
		return this.statisticalModel;
	}

	public void setStatisticalModel(String v) {
		this.statisticalModel = v;
	}

	// Declared nullable=false, like every column of this entity except the note; java.util.Date
	// carries both a date and a time of day.
	@Column(name = "AnalysisDoneDate", nullable=false) 
	private Date analysisDoneDate;
	public Date getAnalysisDoneDate() {
		return this.analysisDoneDate;
	}

	public void setAnalysisDoneDate(Date v) {
		this.analysisDoneDate = v;
	}

	// This is the only nullable column of the entity, holding free text of up to 6000 characters.
	@Column(name = "TrialAnalysisNote", nullable=true, length=6000) 
	private String trialAnalysisNote;
	public String getTrialAnalysisNote() {
		return this.trialAnalysisNote;
	}

	public void setTrialAnalysisNote(String v) {
		this.trialAnalysisNote = v;
	}

	// The owning group, a second access group, and the permission values for the owner group, the
	// access group and everyone else are all non-null Integers, read and written through the
	// AccessControlled overrides.
	@Column(name = "OwnGroupId", nullable=false)
	private Integer ownGroupId;
	@Override
	public Integer getOwnGroupId() {
		return ownGroupId;
	}
	@Override
	public void setOwnGroupId(Integer v) {
		this.ownGroupId = v;
	}

	@Column(name = "AccessGroupId", nullable=false)
	private Integer accessGroupId;
	@Override
	public Integer getAccessGroupId() {
		return accessGroupId;
	}
	@Override
	public void setAccessGroupId(Integer v) {
		this.accessGroupId = v;
	}

	// Permission values are stored as plain Integers, and this class neither checks nor decodes
	// them.
	@Column(name = "OwnGroupPerm", nullable=false)
	private Integer ownGroupPerm;
	@Override
	public Integer getOwnGroupPerm() {
		return ownGroupPerm;
	}
	@Override
	public void setOwnGroupPerm(Integer v) {
		this.ownGroupPerm = v;
	}

	@Column(name = "AccessGroupPerm", nullable=false)
	private Integer accessGroupPerm;
	@Override
	public Integer getAccessGroupPerm() {
		return accessGroupPerm;
	}
	@Override
	public void setAccessGroupPerm(Integer v) {
		this.accessGroupPerm = v;
	}

	@Column(name = "OtherPerm", nullable=false)
	private Integer otherPerm;
	@Override
	public Integer getOtherPerm() {
		return otherPerm;
	}
	@Override
	public void setOtherPerm(Integer v) {
		this.otherPerm = v;
	}
}
