/*
 * Maps the markeralias table, where each row gives an alternative name to one analysis group
 * marker. The alias id is generated, the marker id is a required raw foreign key, and the name is
 * required and limited to 60 characters. toString returns the alias name, so the object shows as
 * that name wherever it is converted to text. No list or get operations are declared.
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

@Table(name = "markeralias") 
@DatabaseTable(tableName = "markeralias") 
@KDDartEntity(dalTagName = "MarkerAlias", 
				listOps = { }, 
				getOps = { }) 
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MarkerAlias extends DartEntityImpl { 
	// Generated by the database on create and written back into this field by ORMLite; leave it
	// unset for new aliases.
	@Id 
	@Column(name = "MarkerAliasId", nullable = false) 
	@DatabaseField(columnName = "MarkerAliasId", canBeNull = false, generatedId = true) 
	private java.lang.Integer markerAliasId;
	@ForColumn(name = "MarkerAliasId") 
	public java.lang.Integer getMarkerAliasId() { return markerAliasId; } 
	@ForColumn(name = "MarkerAliasId") 
	public void setMarkerAliasId(java.lang.Integer value) { markerAliasId = value; }

	// Stores only the AnalysisGroupMarkerId value from the analysisgroupmarker table, not the
	// marker object. It is required, so an alias cannot be saved without a marker.
	@JoinTable(name="analysisgroupmarker", joinColumns = @JoinColumn(name = "AnalysisGroupMarkerId", referencedColumnName = "AnalysisGroupMarkerId")) 
	@Column(name = "AnalysisGroupMarkerId", nullable = false) 
	@DatabaseField(columnName = "AnalysisGroupMarkerId", canBeNull = false) 
	private java.lang.Integer analysisGroupMarkerId;
	@ForColumn(name = "AnalysisGroupMarkerId") 
	public java.lang.Integer getAnalysisGroupMarkerId() { return analysisGroupMarkerId; } 
	@ForColumn(name = "AnalysisGroupMarkerId") 
	public void setAnalysisGroupMarkerId(java.lang.Integer value) { analysisGroupMarkerId = value; }

	// Capped at 60 characters in both mappings, a much shorter limit than the 254 used by most
	// names in this package.
	@Column(name = "MarkerAliasName", nullable = false, length = 60) 
	@DatabaseField(columnName = "MarkerAliasName", canBeNull = false, width = 60) 
	private java.lang.String markerAliasName;
	@ForColumn(name = "MarkerAliasName") 
	public java.lang.String getMarkerAliasName() { return markerAliasName; } 
	@ForColumn(name = "MarkerAliasName") 
	public void setMarkerAliasName(java.lang.String value) { markerAliasName = value; }

	// Returns the stored name as it is, so an alias whose name is unset yields null. String
	// concatenation then shows "null", while a direct call gets a null reference.
	@Override
	public String toString() {
        return markerAliasName;
    }
}
