/*
 * Maps one row of the datasetmarkermeta table to a Java bean through three annotation sets at
 * once: JPA (@Table, @Column), ORMLite (@DatabaseTable, @DatabaseField) and JAXB for XML. Each
 * column has a private field and a getter/setter pair tagged @ForColumn with the same column name
 * string. Renaming a column therefore means changing every copy of that string together, or the
 * mappings stop agreeing. The @KDDartEntity tag declares empty list and get operation arrays for
 * this entity.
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

@Table(name = "datasetmarkermeta") 
@DatabaseTable(tableName = "datasetmarkermeta") 
@KDDartEntity(dalTagName = "DatasetMarkerMeta", 
				listOps = { }, 
				getOps = { }) 
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DatasetMarkerMeta extends DartEntityImpl { 
	// Generated key: ORMLite has the database assign it when the row is created and writes the new
	// value back into this field.
	@Id 
	@Column(name = "DataSetMarkerMetaId", nullable = false) 
	@DatabaseField(columnName = "DataSetMarkerMetaId", canBeNull = false, generatedId = true) 
	private java.lang.Integer datasetMarkerMetaId;
	@ForColumn(name = "DataSetMarkerMetaId") 
	public java.lang.Integer getDatasetMarkerMetaId() { return datasetMarkerMetaId; } 
	@ForColumn(name = "DataSetMarkerMetaId") 
	public void setDatasetMarkerMetaId(java.lang.Integer value) { datasetMarkerMetaId = value; }

	// Holds only the raw DataSetId value. The join annotation records that it refers to the
	// dataset table, but the referenced row is never loaded into this object. Null is allowed in
	// both mappings.
	@JoinTable(name="dataset", joinColumns = @JoinColumn(name = "DataSetId", referencedColumnName = "DataSetId")) 
	@Column(name = "DataSetId", nullable = true) 
	@DatabaseField(columnName = "DataSetId", canBeNull = true) 
	private java.lang.Integer datasetId;
	@ForColumn(name = "DataSetId") 
	public java.lang.Integer getDatasetId() { return datasetId; } 
	@ForColumn(name = "DataSetId") 
	public void setDatasetId(java.lang.Integer value) { datasetId = value; }

	@Column(name = "FactorId", nullable = true) 
	@DatabaseField(columnName = "FactorId", canBeNull = true) 
	private java.lang.Integer factorId;
	@ForColumn(name = "FactorId") 
	public java.lang.Integer getFactorId() { return factorId; } 
	@ForColumn(name = "FactorId") 
	public void setFactorId(java.lang.Integer value) { factorId = value; }

	// Optional, and capped at 254 characters by both JPA length and ORMLite width, which must be
	// changed together.
	@Column(name = "FieldName", nullable = true, length = 254) 
	@DatabaseField(columnName = "FieldName", canBeNull = true, width = 254) 
	private java.lang.String fieldName;
	@ForColumn(name = "FieldName") 
	public java.lang.String getFieldName() { return fieldName; } 
	@ForColumn(name = "FieldName") 
	public void setFieldName(java.lang.String value) { fieldName = value; }

}
