/*
 * Stores one factor value for one trial event. The entity is keyed by the pair of FactorId and
 * TrialEventId held in an embedded id object, and the key getters and setters forward to that
 * object. The pair, not either number alone, is the entity's identity, and this entity declares
 * neither a listing path nor a get path.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.ForColumn;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "trialeventfactor")
@KDDartEntity(dalTagName = "TrialEventFactor", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Entity
public class TrialEventFactor extends DartEntityImpl {

	@ForColumn(name = "FactorId")
	public Integer getFactorId() {// TrialEventFactor
		return embeddedId.getFactorId();
	}
	@ForColumn(name = "FactorId")
	public void setFactorId(Integer value) {
		this.embeddedId.setFactorId(value);
	}
	// Created at construction so the forwarding setters can be called on a new instance before
	// either key part is set.
	@EmbeddedId
	private Id_TrialEventFactor embeddedId = new Id_TrialEventFactor();

	@ForColumn(name = "TrialEventId")
	public Integer getTrialEventId() {// TrialEventFactor
		return embeddedId.getTrialEventId();
	}
	@ForColumn(name = "TrialEventId")
	public void setTrialEventId(Integer value) {
		this.embeddedId.setTrialEventId(value);
	}

	@ForColumn(name = "FactorValue")
	public String getFactorValue() {// TrialEventFactor
		return factorValue;
	}
	@ForColumn(name = "FactorValue")
	public void setFactorValue(String value) {
		this.factorValue = value;
	}
	// The value is required text of at most 255 characters, stored as given.
	@Column(name = "FactorValue", nullable = false, length = 255)
	private String factorValue;
}
