/*
 * Maps a row of trialgroup. Each group has a user as owner (TrialGroupOwner into
 * systemuser.UserId), a type from generaltype, a required name, optional start and end dates, and
 * optional note and layout text. As in the other entities here, JPA and JAXB read the private
 * fields directly, and the setters store values without checks.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.ForColumn;
import com.evlarix.db.KDDartEntity;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Declares a paged listing path and a get path by id, matching the pair declared on Trial.
 */
@Table(name = "trialgroup")
@KDDartEntity(dalTagName = "TrialGroup", listOps = {
		"list/trialgroup/_nperpage/page/_num" }, getOps = { "get/trialgroup/_id" })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Entity
public class TrialGroup extends DartEntityImpl {

	@ForColumn(name = "TrialGroupId")
	public Integer getTrialGroupId() {// TrialGroup
		return trialGroupId;
	}
	@ForColumn(name = "TrialGroupId")
	public void setTrialGroupId(Integer value) {
		this.trialGroupId = value;
	}
	// No generator is declared, so trialGroupId must be assigned before persisting.
	@Id
	@Column(name = "TrialGroupId", nullable = false)
	private Integer trialGroupId;

	@ForColumn(name = "TrialGroupOwner")
	public Integer getTrialGroupOwner() {// TrialGroup
		return trialGroupOwner;
	}
	@ForColumn(name = "TrialGroupOwner")
	public void setTrialGroupOwner(Integer value) {
		this.trialGroupOwner = value;
	}
	// The owner is required and refers to systemuser.UserId, the same column that TrialEvent's
	// OperatorId refers to.
	@JoinTable(name = "systemuser", joinColumns = @JoinColumn(name = "TrialGroupOwner", referencedColumnName = "UserId"))
	@Column(name = "TrialGroupOwner", nullable = false)
	private Integer trialGroupOwner;

	@ForColumn(name = "TrialGroupType")
	public Integer getTrialGroupType() {// TrialGroup
		return trialGroupType;
	}
	@ForColumn(name = "TrialGroupType")
	public void setTrialGroupType(Integer value) {
		this.trialGroupType = value;
	}
	@JoinTable(name = "generaltype", joinColumns = @JoinColumn(name = "TrialGroupType", referencedColumnName = "TypeId"))
	@Column(name = "TrialGroupType", nullable = false)
	private Integer trialGroupType;

	@ForColumn(name = "TrialGroupName")
	public String getTrialGroupName() {// TrialGroup
		return trialGroupName;
	}
	@ForColumn(name = "TrialGroupName")
	public void setTrialGroupName(String value) {
		this.trialGroupName = value;
	}
	// The name is required and limited to 254 characters, and it is also what toString returns.
	@Column(name = "TrialGroupName", nullable = false, length = 254)
	private String trialGroupName;

	// This class imports java.sql.Date rather than java.util.Date, so the start and end fields
	// hold calendar dates. Callers must pass java.sql.Date values, and a plain java.util.Date will
	// not compile against these setters.
	@ForColumn(name = "TrialGroupStart")
	public Date getTrialGroupStart() {// TrialGroup
		return trialGroupStart;
	}
	@ForColumn(name = "TrialGroupStart")
	public void setTrialGroupStart(Date value) {
		this.trialGroupStart = value;
	}
	@Column(name = "TrialGroupStart", nullable = true)
	private Date trialGroupStart;

	@ForColumn(name = "TrialGroupEnd")
	public Date getTrialGroupEnd() {// TrialGroup
		return trialGroupEnd;
	}
	@ForColumn(name = "TrialGroupEnd")
	public void setTrialGroupEnd(Date value) {
		this.trialGroupEnd = value;
	}
	// Both dates are nullable and are not compared with each other, so a group may have no start,
	// no end, or neither.
	@Column(name = "TrialGroupEnd", nullable = true)
	private Date trialGroupEnd;

	@ForColumn(name = "TrialGroupNote")
	public String getTrialGroupNote() {// TrialGroup
		return trialGroupNote;
	}
	@ForColumn(name = "TrialGroupNote")
	public void setTrialGroupNote(String value) {
		this.trialGroupNote = value;
	}
	@Column(name = "TrialGroupNote", nullable = true)
	private String trialGroupNote;

	@ForColumn(name = "TrialGroupLayout")
	public String getTrialGroupLayout() {// TrialGroup
		return trialGroupLayout;
	}
	@ForColumn(name = "TrialGroupLayout")
	public void setTrialGroupLayout(String value) {
		this.trialGroupLayout = value;
	}
	// The note and layout columns declare no length, so they take the JPA default of 255
	// characters, unlike the 6000-character note on Trial.
	@Column(name = "TrialGroupLayout", nullable = true)
	private String trialGroupLayout;

	// Returns the group name, which is null until setTrialGroupName has been called.
	@Override
	public String toString() {
		return trialGroupName;
	}
}
