/*
 * Maps a row of the plate table to a named plate. Each plate must have a creation date and an
 * operator id, and may also have a type, description, storage id, well count and status. Unlike
 * the trial and factor entities beside it, its DAL annotation declares one list path and one get
 * path. toString gives just the plate name.
 */
package com.evlarix.daldb.analysis;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "plate")
@KDDartEntity(dalTagName = "Plate", 
		listOps = { "list/plate/_nperpage/page/_num" }, 
		getOps = { "get/plate/_id" })

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Plate extends DartEntityImpl {

	@Id
	@Column(name = "PlateId", nullable=false)
	private Integer plateId;
	public Integer getPlateId() {
		return this.plateId;
	}

	public void setPlateId(Integer v) {
		this.plateId = v;
	}

	@Column(name = "PlateName", nullable=false, length=60 )
	private String plateName;
	public String getPlateName() {
		return this.plateName;
	}

	public void setPlateName(String v) {
		this.plateName = v;
	}

	@Column(name = "DateCreated", nullable=false )
	private Date dateCreated;
	public Date getDateCreated() {
		return this.dateCreated;
	}

	public void setDateCreated(Date v) {
		this.dateCreated = v;
	}

	@Column(name = "OperatorId", nullable=false )
	private Integer operatorId;
	public Integer getOperatorId() {
		return this.operatorId;
	}

	public void setOperatorId(Integer v) {
		this.operatorId = v;
	}

	// PlateType is a nullable Integer, as is PlateWells further down, so a plate can be saved
	// without a known type or well count.
	@Column(name = "PlateType", nullable=true )
	private Integer plateType;
	
	public Integer getPlateType() {
		return this.plateType;
	}

	public void setPlateType(Integer v) {
		this.plateType = v;
	}

	// Column lengths differ by field: 60 for the name, 254 for the description and 100 for the
	// status.
	@Column(name = "PlateDescription", nullable=true, length=254 )
	private String plateDescription;
	public String getPlateDescription() {
		return this.plateDescription;
	}

	public void setPlateDescription(String v) {
		this.plateDescription = v;
	}

	@Column(name = "StorageId", nullable=true )
	private Integer storageId;
	public Integer getStorageId() {
		return this.storageId;
	}

	public void setStorageId(Integer v) {
		this.storageId = v;
	}

	@Column(name = "PlateWells", nullable=true )
	private Integer plateWells;
	public Integer getPlateWells() {
		return this.plateWells;
	}

	public void setPlateWells(Integer v) {
		this.plateWells = v;
	}

	@Column(name = "PlateStatus", nullable=true, length=100 )
	private String plateStatus;
	public String getPlateStatus() {
		return this.plateStatus;
	}

	public void setPlateStatus(String v) {
		this.plateStatus = v;
	}

	// Returns plateName unchanged, with no id or other fields, so two plates with the same name
	// print alike; with no name set it returns null.
	@Override
	public String toString() {
		return plateName;
	}
}
