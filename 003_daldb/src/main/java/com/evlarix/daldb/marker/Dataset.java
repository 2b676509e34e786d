/*
 * Maps a dataset row that is tied to one analysis group and optionally to a parent dataset, with
 * an integer type and a free-text description. Two optional columns of up to 254 characters each
 * hold the field names for the marker name and the marker sequence. As in the other marker
 * entities, JPA, ORMLite and ForColumn each name every column, and KDDartEntity declares no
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

/**
 * A Dataset describes a processed version of an AnalysisGroup entity.
 * 
 * A Dataset describes unique columns of raw input data and the columns of derived
 * data.
 */
@Table(name = "dataset")
@DatabaseTable(tableName="dataset")
@KDDartEntity(dalTagName="Dataset", listOps={}, getOps={})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Dataset extends DartEntityImpl {
	// The database assigns this value on insert, and AnalysisGroupMarker and DatasetExtract rows
	// refer to it through their DataSetId columns.
	@Id
	@Column(name="DataSetId",nullable=false)
	@DatabaseField(canBeNull=false, columnName="DataSetId", generatedId=true)
	private Integer datasetId;

	@ForColumn(name="DataSetId")
	public Integer getDatasetId() {
		return datasetId;
	}
	@ForColumn(name="DataSetId")
	public void setDatasetId(Integer v) {
		datasetId = v;
	}

	// Required. The JoinTable points this value at analysisgroup.AnalysisGroupId, so each dataset
	// names exactly one analysis group.
	@Column(name="AnalysisGroupId",nullable=false)
	@JoinTable(name = "analysisgroup", 
    joinColumns = 
    @JoinColumn(name="AnalysisGroupId", referencedColumnName="AnalysisGroupId"))
	@DatabaseField(canBeNull=false, columnName="AnalysisGroupId")
	private Integer analysisGroupId;

	@ForColumn(name="AnalysisGroupId")
	public Integer getAnalysisGroupId() {
		return analysisGroupId;
	}
	@ForColumn(name="AnalysisGroupId")
	public void setAnalysisGroupId(Integer v) {
		analysisGroupId = v;
	}

	// Nullable, as is the sequence field name below, so a dataset may leave out either field name.
	@Column(name="MarkerNameFieldName",nullable=true, length=254)
	@DatabaseField(canBeNull=true, columnName="MarkerNameFieldName", width=254)
	private String markerNameFieldName;

	@ForColumn(name="MarkerNameFieldName")
	public String getMarkerNameFieldName() {
		return markerNameFieldName;
	}
	@ForColumn(name="MarkerNameFieldName")
	public void setMarkerNameFieldName(String v) {
		markerNameFieldName = v;
	}

	@Column(name="MarkerSequenceFieldName",nullable=true, length=254)
	@DatabaseField(canBeNull=true, columnName="MarkerSequenceFieldName", width=254)
	private String markerSequenceFieldName;

	@ForColumn(name="MarkerSequenceFieldName")
	public String getMarkerSequenceFieldName() {
		return markerSequenceFieldName;
	}
	@ForColumn(name="MarkerSequenceFieldName")
	public void setMarkerSequenceFieldName(String v) {
		markerSequenceFieldName = v;
	}

	// A self-reference: the JoinTable points back at dataset.DataSetId, so datasets can form a
	// parent chain, and null marks a dataset with no parent.
	@Column(name="ParentDataSetId",nullable=true)
	@JoinTable(name = "dataset", 
	           joinColumns = 
	           @JoinColumn(name="ParentDataSetId", referencedColumnName="DataSetId"))
	@DatabaseField(canBeNull=true, columnName="ParentDataSetId")
	private Integer parentDatasetId;

	@ForColumn(name="ParentDataSetId")
	public Integer getParentDatasetId() {
		return parentDatasetId;
	}
	@ForColumn(name="ParentDataSetId")
	public void setParentDatasetId(Integer v) {
		parentDatasetId = v;
	}

	// A required integer whose meanings are not defined in this class, and the setter accepts any
	// value.
	@Column(name="DataSetType",nullable=false)
	@DatabaseField(canBeNull=false, columnName="DataSetType")
	private Integer datasetType;

	@ForColumn(name="DataSetType")
	public Integer getDatasetType() {
		return datasetType;
	}
	@ForColumn(name="DataSetType")
	public void setDatasetType(Integer v) {
		datasetType = v;
	}

	@Column(name="Description",nullable=true, length=254)
	@DatabaseField(canBeNull=true, columnName="Description", width=254)
	private String description;

	@ForColumn(name="Description")
	public String getDescription() {
		return description;
	}
	@ForColumn(name="Description")
	public void setDescription(String v) {
		description = v;
	}
}
