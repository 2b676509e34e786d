/*
 * Maps a datasetextract row, which records a field name that can be linked to a dataset and to an
 * analysis group extract. Its id is generated by the database, and every other column is nullable,
 * so a row may carry any subset of these links. JPA and ORMLite annotations and ForColumn tags
 * repeat each column name, and no get or list operations are declared.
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

@Table(name = "datasetextract")
@DatabaseTable(tableName="datasetextract")
@KDDartEntity(dalTagName="DatasetExtract", listOps={}, getOps={})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DatasetExtract extends DartEntityImpl {
	@Id
	@Column(name="DataSetExtractId",nullable=false)
	@DatabaseField(canBeNull=false, columnName="DataSetExtractId", generatedId=true)
	private Integer datasetExtractId;

	@ForColumn(name="DataSetExtractId")
	public Integer getDatasetExtractId() {
		return datasetExtractId;
	}
	@ForColumn(name="DataSetExtractId")
	public void setDatasetExtractId(Integer v) {
		datasetExtractId = v;
	}

	// Optional. The JoinTable names dataset.DataSetId as its target, and null leaves the row
	// without a dataset.
	@Column(name="DataSetId",nullable=true)
	@JoinTable(name = "dataset", 
            joinColumns = 
            @JoinColumn(name="DataSetId", referencedColumnName="DataSetId"))
	@DatabaseField(canBeNull=true, columnName="DataSetId")
	private Integer datasetId;

	@ForColumn(name="DataSetId")
	public Integer getDatasetId() {
		return datasetId;
	}
	@ForColumn(name="DataSetId")
	public void setDatasetId(Integer v) {
		datasetId = v;
	}

	// Optional. The JoinTable names AnalGroupExtractId in the analgroupextract table as its
	// target.
	@Column(name="AnalGroupExtractId",nullable=true)
	@JoinTable(name = "analgroupextract", 
            joinColumns = 
            @JoinColumn(name="AnalGroupExtractId", referencedColumnName="AnalGroupExtractId"))
	@DatabaseField(canBeNull=true, columnName="AnalGroupExtractId")
	private Integer analGroupExtractId;

	@ForColumn(name="AnalGroupExtractId")
	public Integer getAnalGroupExtractId() {
		return analGroupExtractId;
	}
	@ForColumn(name="AnalGroupExtractId")
	public void setAnalGroupExtractId(Integer v) {
		analGroupExtractId = v;
	}

	// Optional, and limited to 254 characters in both mappings.
	@Column(name="FieldName",nullable=true, length=254)
	@DatabaseField(canBeNull=true, columnName="FieldName", width=254)
	private String fieldName;

	@ForColumn(name="FieldName")
	public String getFieldName() {
		return fieldName;
	}
	@ForColumn(name="FieldName")
	public void setFieldName(String v) {
		fieldName = v;
	}
}
