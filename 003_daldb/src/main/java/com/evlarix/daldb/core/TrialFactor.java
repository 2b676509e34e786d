/*
 * Stores one factor value for one trial, keyed by the TrialId and FactorId pair held in the
 * embedded id. The key accessors forward to that object, so two rows with the same pair are the
 * same entity. No listing or get path is declared.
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

@Table(name = "trialfactor")
@KDDartEntity(dalTagName = "TrialFactor", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Entity
public class TrialFactor extends DartEntityImpl {

	@ForColumn(name = "TrialId")
	public Integer getTrialId() {// TrialFactor
		return embeddedId.getTrialId();
	}
	@ForColumn(name = "TrialId")
	public void setTrialId(Integer value) {
		this.embeddedId.setTrialId(value);
	}
	// Initialized at construction so that setTrialId and setFactorId work on a new instance
	// without first creating the key object.
	@EmbeddedId
	private Id_TrialFactor embeddedId = new Id_TrialFactor();

	@ForColumn(name = "FactorId")
	public Integer getFactorId() {// TrialFactor
		return embeddedId.getFactorId();
	}
	@ForColumn(name = "FactorId")
	public void setFactorId(Integer value) {
		this.embeddedId.setFactorId(value);
	}

	@ForColumn(name = "FactorValue")
	public String getFactorValue() {// TrialFactor
		return factorValue;
	}
	@ForColumn(name = "FactorValue")
	public void setFactorValue(String value) {
		this.factorValue = value;
	}
	// The value is required text of at most 255 characters.
	@Column(name = "FactorValue", nullable = false, length = 255)
	private String factorValue;
}
