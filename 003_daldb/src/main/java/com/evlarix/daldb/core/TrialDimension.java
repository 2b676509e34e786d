/*
 * Maps a row of trialdimension, which ties a named dimension entry to one trial through TrialId
 * and picks one of five dimension codes for it. As in Trial, JPA and JAXB work on the private
 * fields directly, and the setters store values without checking them.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.Choice;
import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.ForColumn;
import com.evlarix.db.KDDartEntity;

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
 * Only a get-by-id path is declared; the empty listOps array means this entity declares no listing
 * path.
 */
@Table(name = "trialdimension")
@KDDartEntity(dalTagName = "TrialDimension", listOps = {}, getOps = { "get/trialdimension/_id" })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Entity
public class TrialDimension extends DartEntityImpl {

	@ForColumn(name = "TrialDimensionId")
	public Integer getTrialDimensionId() {// TrialDimension
		return trialDimensionId;
	}
	@ForColumn(name = "TrialDimensionId")
	public void setTrialDimensionId(Integer value) {
		this.trialDimensionId = value;
	}
	// No generator is declared, so trialDimensionId must be assigned before persisting.
	@Id
	@Column(name = "TrialDimensionId", nullable = false)
	private Integer trialDimensionId;

	@ForColumn(name = "TrialId")
	public Integer getTrialId() {// TrialDimension
		return trialId;
	}
	@ForColumn(name = "TrialId")
	public void setTrialId(Integer value) {
		this.trialId = value;
	}
	@JoinTable(name = "trial", joinColumns = @JoinColumn(name = "TrialId", referencedColumnName = "TrialId"))
	@Column(name = "TrialId", nullable = false)
	private Integer trialId;

	@ForColumn(name = "Dimension")
	public String getDimension() {// TrialDimension
		return dimension;
	}
	@ForColumn(name = "Dimension")
	public void setDimension(String value) {
		this.dimension = value;
	}
	// Only these five strings are listed as choices, with exact spelling and case such as EntryId.
	// The setter itself assigns whatever string it receives.
	@Choice({ "X", "Y", "Z", "EntryId", "Position" })
	@Column(name = "Dimension", nullable = false)
	private String dimension;

	@ForColumn(name = "DimensionName")
	public String getDimensionName() {// TrialDimension
		return dimensionName;
	}
	@ForColumn(name = "DimensionName")
	public void setDimensionName(String value) {
		this.dimensionName = value;
	}
	// The display name is required and limited to 100 characters in the schema.
	@Column(name = "DimensionName", nullable = false, length = 100)
	private String dimensionName;
}
