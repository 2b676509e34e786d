/*
 * Maps a row of trialevent, which records one event against a trial. Each event carries an
 * operator (OperatorId into systemuser.UserId), a type from generaltype, a unit from generalunit,
 * a short value, a date and an optional note. Every column except the note is declared non-null.
 * JPA and JAXB read the private fields directly, so the getters and setters are not what either
 * framework uses.
 */
package com.evlarix.daldb.core;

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
 * Declares an unpaged listing path, unlike the paged paths on Trial and TrialGroup, plus a get
 * path by id.
 */
@Table(name = "trialevent")
@KDDartEntity(dalTagName = "TrialEvent", listOps = { "list/trialevent" }, getOps = {
		"get/trialevent/_id" })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Entity
public class TrialEvent extends DartEntityImpl {

	@ForColumn(name = "TrialEventId")
	public Integer getTrialEventId() {// TrialEvent
		return trialEventId;
	}
	@ForColumn(name = "TrialEventId")
	public void setTrialEventId(Integer value) {
		this.trialEventId = value;
	}
	// The key has no generator, so trialEventId must be set by the application before persisting.
	@Id
	@Column(name = "TrialEventId", nullable = false)
	private Integer trialEventId;

	@ForColumn(name = "UnitId")
	public Integer getUnitId() {// TrialEvent
		return unitId;
	}
	@ForColumn(name = "UnitId")
	public void setUnitId(Integer value) {
		this.unitId = value;
	}
	@JoinTable(name = "generalunit", joinColumns = @JoinColumn(name = "UnitId", referencedColumnName = "UnitId"))
	@Column(name = "UnitId", nullable = false)
	private Integer unitId;

	@ForColumn(name = "EventTypeId")
	public Integer getEventTypeId() {// TrialEvent
		return eventTypeId;
	}
	@ForColumn(name = "EventTypeId")
	public void setEventTypeId(Integer value) {
		this.eventTypeId = value;
	}
	// EventTypeId and UnitId are both declared non-null, so each event row is meant to carry both
	// a type and a unit alongside its value.
	@JoinTable(name = "generaltype", joinColumns = @JoinColumn(name = "EventTypeId", referencedColumnName = "TypeId"))
	@Column(name = "EventTypeId", nullable = false)
	private Integer eventTypeId;

	@ForColumn(name = "TrialId")
	public Integer getTrialId() {// TrialEvent
		return trialId;
	}
	@ForColumn(name = "TrialId")
	public void setTrialId(Integer value) {
		this.trialId = value;
	}
	@JoinTable(name = "trial", joinColumns = @JoinColumn(name = "TrialId", referencedColumnName = "TrialId"))
	@Column(name = "TrialId", nullable = false)
	private Integer trialId;

	@ForColumn(name = "OperatorId")
	public Integer getOperatorId() {// TrialEvent
		return operatorId;
	}
	@ForColumn(name = "OperatorId")
	public void setOperatorId(Integer value) {
		this.operatorId = value;
	}
	@JoinTable(name = "systemuser", joinColumns = @JoinColumn(name = "OperatorId", referencedColumnName = "UserId"))
	@Column(name = "OperatorId", nullable = false)
	private Integer operatorId;

	@ForColumn(name = "TrialEventValue")
	public String getTrialEventValue() {// TrialEvent
		return trialEventValue;
	}
	@ForColumn(name = "TrialEventValue")
	public void setTrialEventValue(String value) {
		this.trialEventValue = value;
	}
	// The value is held as text of at most 32 characters whatever the unit, so a numeric reading
	// is stored in string form and parsing it is left to the caller.
	@Column(name = "TrialEventValue", nullable = false, length = 32)
	private String trialEventValue;

	@ForColumn(name = "TrialEventDate")
	public Date getTrialEventDate() {// TrialEvent
		return trialEventDate;
	}
	@ForColumn(name = "TrialEventDate")
	public void setTrialEventDate(Date value) {
		this.trialEventDate = value;
	}
	// This java.util.Date holds a time of day as well as a date. The note below is the only
	// optional column and is capped at 254 characters.
	@Column(name = "TrialEventDate", nullable = false)
	private Date trialEventDate;

	@ForColumn(name = "TrialEventNote")
	public String getTrialEventNote() {// TrialEvent
		return trialEventNote;
	}
	@ForColumn(name = "TrialEventNote")
	public void setTrialEventNote(String value) {
		this.trialEventNote = value;
	}
	@Column(name = "TrialEventNote", nullable = true, length = 254)
	private String trialEventNote;
}
