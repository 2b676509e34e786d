/*
 * Maps a row of platefactor, attaching one factor value to a plate. The pair of PlateId and
 * FactorId, both marked @Id, identifies a row, so a plate holds at most one value per factor.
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

@Table(name = "platefactor")
@KDDartEntity(dalTagName = "PlateFactor", 
	listOps = { }, getOps = { })

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PlateFactor extends DartEntityImpl {

	// The @JoinTable names the PlateId column of the plate table, which is the key of Plate.
	@Id
	@JoinTable(name = "plate", joinColumns = @JoinColumn(name = "PlateId", referencedColumnName = "PlateId"))
	@Column(name = "PlateId", nullable=false)
	private Integer plateId;
	public Integer getPlateId() {
		return this.plateId;
	}

	public void setPlateId(Integer v) {
		this.plateId = v;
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

	// This column allows 254 characters, against 255 in the trial factor entities.
	@Column(name = "FactorValue", nullable=false, length=254 )
	private String factorValue;
	public String getFactorValue() {
		return this.factorValue;
	}

	public void setFactorValue(String v) {
		this.factorValue = v;
	}
}
