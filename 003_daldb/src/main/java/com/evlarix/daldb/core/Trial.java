/*
 * Maps one row of the trial table to an object that is both a JPA entity and a JAXB root element,
 * so the same instance can be loaded from the database and written out as XML. The @Id sits on a
 * field and the accessor type is FIELD, so both frameworks read and write the private fields
 * directly. The @ForColumn-tagged getters and setters are the column-named accessors for the rest
 * of the program. No setter checks its value, so the nullability and length limits on each @Column
 * matter only once the row reaches the database.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.AccessControlled;
import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.ForColumn;
import com.evlarix.db.KDDartEntity;

import java.util.Date;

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
 * Declares two operation paths: a paged listing path and a get path for a single trial by id.
 */
@Table(name = "trial")
@KDDartEntity(dalTagName = "Trial", listOps = {
		"list/trial/_nperpage/page/_num" }, getOps = { "get/trial/_id" })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Entity
public class Trial extends DartEntityImpl implements AccessControlled {

	@ForColumn(name = "TrialId")
	public Integer getTrialId() {// Trial
		return trialId;
	}
	@ForColumn(name = "TrialId")
	public void setTrialId(Integer value) {
		this.trialId = value;
	}
	// No generator is declared for the key, so under JPA the application must assign trialId
	// before the entity is persisted.
	@Id
	@Column(name = "TrialId", nullable = false)
	private Integer trialId;

	@ForColumn(name = "SeasonId")
	public Integer getSeasonid() {// Trial
		return seasonid;
	}
	@ForColumn(name = "SeasonId")
	public void setSeasonid(Integer value) {
		this.seasonid = value;
	}
	// SeasonId and TrialTypeId both refer to generaltype.TypeId, so one table supplies two
	// separate required codes for a trial. The field stays a plain Integer, and nothing here loads
	// the referenced row.
	@JoinTable(name = "generaltype", joinColumns = @JoinColumn(name = "SeasonId", referencedColumnName = "TypeId"))
	@Column(name = "SeasonId", nullable = false)
	private Integer seasonid;

	@ForColumn(name = "ProjectId")
	public Integer getProjectId() {// Trial
		return projectId;
	}
	@ForColumn(name = "ProjectId")
	public void setProjectId(Integer value) {
		this.projectId = value;
	}
	// ProjectId and CurrentWorkflowId are the only reference columns here declared nullable, so a
	// trial may have no project or no current workflow, and their getters then return null.
	@JoinTable(name = "project", joinColumns = @JoinColumn(name = "ProjectId", referencedColumnName = "ProjectId"))
	@Column(name = "ProjectId", nullable = true)
	private Integer projectId;

	@ForColumn(name = "CurrentWorkflowId")
	public Integer getCurrentWorkflowId() {// Trial
		return currentWorkflowId;
	}
	@ForColumn(name = "CurrentWorkflowId")
	public void setCurrentWorkflowId(Integer value) {
		this.currentWorkflowId = value;
	}
	@JoinTable(name = "workflow", joinColumns = @JoinColumn(name = "CurrentWorkflowId", referencedColumnName = "WorkflowId"))
	@Column(name = "CurrentWorkflowId", nullable = true)
	private Integer currentWorkflowId;

	@ForColumn(name = "TrialTypeId")
	public Integer getTrialTypeId() {// Trial
		return trialTypeId;
	}
	@ForColumn(name = "TrialTypeId")
	public void setTrialTypeId(Integer value) {
		this.trialTypeId = value;
	}
	@JoinTable(name = "generaltype", joinColumns = @JoinColumn(name = "TrialTypeId", referencedColumnName = "TypeId"))
	@Column(name = "TrialTypeId", nullable = false)
	private Integer trialTypeId;

	@ForColumn(name = "SiteId")
	public Integer getSiteId() {// Trial
		return siteId;
	}
	@ForColumn(name = "SiteId")
	public void setSiteId(Integer value) {
		this.siteId = value;
	}
	// SiteId, DesignTypeId and TrialManagerId are declared non-null references to the key columns
	// of site, designtype and contact (ContactId).
	@JoinTable(name = "site", joinColumns = @JoinColumn(name = "SiteId", referencedColumnName = "SiteId"))
	@Column(name = "SiteId", nullable = false)
	private Integer siteId;

	@ForColumn(name = "TrialName")
	public String getTrialName() {// Trial
		return trialName;
	}
	@ForColumn(name = "TrialName")
	public void setTrialName(String value) {
		this.trialName = value;
	}
	// The 100-character limit here and the 30-character limit on TrialAcronym are schema
	// declarations only; the setters store a longer string unchanged.
	@Column(name = "TrialName", nullable = false, length = 100)
	private String trialName;

	@ForColumn(name = "TrialNumber")
	public Integer getTrialNumber() {// Trial
		return trialNumber;
	}
	@ForColumn(name = "TrialNumber")
	public void setTrialNumber(Integer value) {
		this.trialNumber = value;
	}
	// TrialNumber is a required integer separate from the TrialId key, and nothing in this class
	// derives one from the other.
	@Column(name = "TrialNumber", nullable = false)
	private Integer trialNumber;

	@ForColumn(name = "TrialAcronym")
	public String getTrialAcronym() {// Trial
		return trialAcronym;
	}
	@ForColumn(name = "TrialAcronym")
	public void setTrialAcronym(String value) {
		this.trialAcronym = value;
	}
	@Column(name = "TrialAcronym", nullable = false, length = 30)
	private String trialAcronym;

	@ForColumn(name = "DesignTypeId")
	public Integer getDesignTypeId() {// Trial
		return designTypeId;
	}
	@ForColumn(name = "DesignTypeId")
	public void setDesignTypeId(Integer value) {
		this.designTypeId = value;
	}
	@JoinTable(name = "designtype", joinColumns = @JoinColumn(name = "DesignTypeId", referencedColumnName = "DesignTypeId"))
	@Column(name = "DesignTypeId", nullable = false)
	private Integer designTypeId;

	@ForColumn(name = "TrialManagerId")
	public Integer getTrialManagerId() {// Trial
		return trialManagerId;
	}
	@ForColumn(name = "TrialManagerId")
	public void setTrialManagerId(Integer value) {
		this.trialManagerId = value;
	}
	@JoinTable(name = "contact", joinColumns = @JoinColumn(name = "TrialManagerId", referencedColumnName = "ContactId"))
	@Column(name = "TrialManagerId", nullable = false)
	private Integer trialManagerId;

	@ForColumn(name = "TrialStartDate")
	public Date getTrialStartDate() {// Trial
		return trialStartDate;
	}
	@ForColumn(name = "TrialStartDate")
	public void setTrialStartDate(Date value) {
		this.trialStartDate = value;
	}
	// The start date is required and the end date is optional; the class does not relate the two
	// values.
	@Column(name = "TrialStartDate", nullable = false)
	private Date trialStartDate;

	@ForColumn(name = "TrialEndDate")
	public Date getTrialEndDate() {// Trial
		return trialEndDate;
	}
	@ForColumn(name = "TrialEndDate")
	public void setTrialEndDate(Date value) {
		this.trialEndDate = value;
	}
	@Column(name = "TrialEndDate", nullable = true)
	private Date trialEndDate;

	@ForColumn(name = "TrialNote")
	public String getTrialNote() {// Trial
		return trialNote;
	}
	@ForColumn(name = "TrialNote")
	public void setTrialNote(String value) {
		this.trialNote = value;
	}
	// TrialNote allows up to 6000 characters, while TrialLayout declares no length and so takes
	// the JPA default of 255.
	@Column(name = "TrialNote", nullable = true, length = 6000)
	private String trialNote;

	@ForColumn(name = "TrialLayout")
	public String getTrialLayout() {// Trial
		return trialLayout;
	}
	@ForColumn(name = "TrialLayout")
	public void setTrialLayout(String value) {
		this.trialLayout = value;
	}
	@Column(name = "TrialLayout", nullable = true)
	private String trialLayout;

	@ForColumn(name = "TULastUpdateTimeStamp")
	public Date getTulastupdatetimestamp() {// Trial
		return tulastupdatetimestamp;
	}
	@ForColumn(name = "TULastUpdateTimeStamp")
	public void setTulastupdatetimestamp(Date value) {
		this.tulastupdatetimestamp = value;
	}
	// The last-update timestamp is non-null, but no setter or callback here fills it in, so
	// callers must set it before saving.
	@Column(name = "TULastUpdateTimeStamp", nullable = false)
	private Date tulastupdatetimestamp;

	// OwnGroupId through OtherPerm are five required Integer columns stored as given, with no
	// range check on the permission values.
	@ForColumn(name = "OwnGroupId")
	public Integer getOwnGroupId() {
		return ownGroupId;
	}
	@ForColumn(name = "OwnGroupId")
	public void setOwnGroupId(Integer value) {
		this.ownGroupId = value;
	}
	@Column(name = "OwnGroupId", nullable = false)
	private Integer ownGroupId;

	@ForColumn(name = "AccessGroupId")
	public Integer getAccessGroupId() {
		return accessGroupId;
	}
	@ForColumn(name = "AccessGroupId")
	public void setAccessGroupId(Integer value) {
		this.accessGroupId = value;
	}
	@Column(name = "AccessGroupId", nullable = false)
	private Integer accessGroupId;

	@ForColumn(name = "OwnGroupPerm")
	public Integer getOwnGroupPerm() {
		return ownGroupPerm;
	}
	@ForColumn(name = "OwnGroupPerm")
	public void setOwnGroupPerm(Integer value) {
		this.ownGroupPerm = value;
	}
	@Column(name = "OwnGroupPerm", nullable = false)
	private Integer ownGroupPerm;

	@ForColumn(name = "AccessGroupPerm")
	public Integer getAccessGroupPerm() {
		return accessGroupPerm;
	}
	@ForColumn(name = "AccessGroupPerm")
	public void setAccessGroupPerm(Integer value) {
		this.accessGroupPerm = value;
	}
	@Column(name = "AccessGroupPerm", nullable = false)
	private Integer accessGroupPerm;

	@ForColumn(name = "OtherPerm")
	public Integer getOtherPerm() {
		return otherPerm;
	}
	@ForColumn(name = "OtherPerm")
	public void setOtherPerm(Integer value) {
		this.otherPerm = value;
	}
	@Column(name = "OtherPerm", nullable = false)
	private Integer otherPerm;

	// Returns the trial name, which is null until setTrialName has been called on a new instance.
	@Override
	public String toString() {
		return trialName;
	}
}
