/*
 * Maps the extractfactor table, which stores one string value for each pair of an extract id and a
 * factor id. Both id columns carry JPA @Id, which makes the pair the row's key. Neither id is
 * generated, so callers must set both before saving. The entity declares no list or get
 * operations.
 */
package com.evlarix.daldb.marker;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.ForColumn;
import com.evlarix.db.KDDartEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "extractfactor") 
@DatabaseTable(tableName = "extractfactor") 
@KDDartEntity(dalTagName = "ExtractFactor", 
				listOps = { }, 
				getOps = { }) 
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtractFactor extends DartEntityImpl { 
	// ExtractId refers to a row in the extract table. It is part of the key and declared non-null.
	@Id 
	@JoinTable(name="extract", joinColumns = @JoinColumn(name = "ExtractId", referencedColumnName = "ExtractId")) 
	@Column(name = "ExtractId", nullable = false) 
	@DatabaseField(columnName = "ExtractId", canBeNull = false) 
	private java.lang.Integer extractId;
	@ForColumn(name = "ExtractId") 
	public java.lang.Integer getExtractId() { return extractId; } 
	@ForColumn(name = "ExtractId") 
	public void setExtractId(java.lang.Integer value) { extractId = value; }

	// FactorId has no join annotation, so this class neither checks nor resolves what it refers
	// to.
	@Id 
	@Column(name = "FactorId", nullable = false) 
	@DatabaseField(columnName = "FactorId", canBeNull = false) 
	private java.lang.Integer factorId;
	@ForColumn(name = "FactorId") 
	public java.lang.Integer getFactorId() { return factorId; } 
	@ForColumn(name = "FactorId") 
	public void setFactorId(java.lang.Integer value) { factorId = value; }

	// Required value of up to 254 characters, with the same cap in both mappings. It is stored as
	// text whatever the factor is.
	@Column(name = "FactorValue", nullable = false, length = 254) 
	@DatabaseField(columnName = "FactorValue", canBeNull = false, width = 254) 
	private java.lang.String factorValue;
	@ForColumn(name = "FactorValue") 
	public java.lang.String getFactorValue() { return factorValue; } 
	@ForColumn(name = "FactorValue") 
	public void setFactorValue(java.lang.String value) { factorValue = value; }

}
