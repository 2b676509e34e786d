/*
 * Maps an analysisgroupmarker row: a marker that belongs to a dataset, with a required name and an
 * optional sequence, description and external reference. Each field is declared once for JPA and
 * once for ORMLite, and each getter and setter names the same column through ForColumn, so
 * renaming a column means changing all of them. No get or list operations are declared.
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

@Table(name = "analysisgroupmarker")
@DatabaseTable(tableName="analysisgroupmarker")
@KDDartEntity(dalTagName="AnalysisGroupMarker", listOps={}, getOps={})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisGroupMarker extends DartEntityImpl {
	// The database generates this value on insert through ORMLite, so leave it null when creating
	// a marker.
	@Id
	@Column(name="AnalysisGroupMarkerId",nullable=false)
	@DatabaseField(canBeNull=false, columnName="AnalysisGroupMarkerId", generatedId=true)
	private Integer analysisGroupMarkerId;

	@ForColumn(name="AnalysisGroupMarkerId")
	public Integer getAnalysisGroupMarkerId() {
		return analysisGroupMarkerId;
	}
	@ForColumn(name="AnalysisGroupMarkerId")
	public void setAnalysisGroupMarkerId(Integer v) {
		analysisGroupMarkerId = v;
	}

	// A required link to a dataset; the JoinTable names dataset.DataSetId as the column this value
	// refers to.
	@Column(name="DataSetId",nullable=false)
	@JoinTable(name = "dataset", 
            joinColumns = 
            @JoinColumn(name="DataSetId", referencedColumnName="DataSetId"))
	@DatabaseField(canBeNull=false, columnName="DataSetId")
	private Integer datasetId;

	@ForColumn(name="DataSetId")
	public Integer getDatasetId() {
		return datasetId;
	}
	@ForColumn(name="DataSetId")
	public void setDatasetId(Integer v) {
		datasetId = v;
	}

	// Names are required and limited to 60 characters, shorter than the 254 characters allowed for
	// the description.
	@Column(name="MarkerName",nullable=false, length=60)
	@DatabaseField(canBeNull=false, columnName="MarkerName", width=60)
	private String markerName;

	@ForColumn(name="MarkerName")
	public String getMarkerName() {
		return markerName;
	}
	@ForColumn(name="MarkerName")
	public void setMarkerName(String v) {
		markerName = v;
	}

	// Neither this column nor MarkerExtRef is given a length or width, so each library's default
	// column size applies to these strings.
	@Column(name="MarkerSequence",nullable=true)
	@DatabaseField(canBeNull=true, columnName="MarkerSequence")
	private String markerSequence;

	@ForColumn(name="MarkerSequence")
	public String getMarkerSequence() {
		return markerSequence;
	}
	@ForColumn(name="MarkerSequence")
	public void setMarkerSequence(String v) {
		markerSequence = v;
	}

	@Column(name="MarkerDescription",nullable=true, length=254)
	@DatabaseField(canBeNull=true, columnName="MarkerDescription", width=254)
	private String markerDescription;

	@ForColumn(name="MarkerDescription")
	public String getMarkerDescription() {
		return markerDescription;
	}
	@ForColumn(name="MarkerDescription")
	public void setMarkerDescription(String v) {
		markerDescription = v;
	}

	@Column(name="MarkerExtRef",nullable=true)
	@DatabaseField(canBeNull=true, columnName="MarkerExtRef")
	private String markerExtref;

	@ForColumn(name="MarkerExtRef")
	public String getMarkerExtref() {
		return markerExtref;
	}
	@ForColumn(name="MarkerExtRef")
	public void setMarkerExtref(String v) {
		markerExtref = v;
	}

}
