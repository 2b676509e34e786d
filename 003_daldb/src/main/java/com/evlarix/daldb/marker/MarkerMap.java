/*
 * Maps the markermap table, one instance per marker map. Four columns are required: the generated
 * id, MapName, MapType and OperatorId. The descriptive, software and parameter columns may be
 * null. The entity declares a plain list path with no paging segments and a get-by-id path.
 * MarkerMapGroup stores this table's MarkerMapId in both its child and parent columns, so the key
 * column name must stay in step with those join annotations.
 */
package com.evlarix.daldb.marker;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.ForColumn;
import com.evlarix.db.KDDartEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "markermap") 
@DatabaseTable(tableName = "markermap") 
@KDDartEntity(dalTagName = "MarkerMap", 
				listOps = { "list/markermap" }, 
				getOps = { "get/markermap/_id" }) 
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MarkerMap extends DartEntityImpl { 
	// Generated by the database on create and written back by ORMLite. Other tables store this
	// value to refer to the map.
	@Id 
	@Column(name = "MarkerMapId", nullable = false) 
	@DatabaseField(columnName = "MarkerMapId", canBeNull = false, generatedId = true) 
	private java.lang.Integer markerMapId;
	@ForColumn(name = "MarkerMapId") 
	public java.lang.Integer getMarkerMapId() { return markerMapId; } 
	@ForColumn(name = "MarkerMapId") 
	public void setMarkerMapId(java.lang.Integer value) { markerMapId = value; }

	// Required name, capped at 254 characters in both the JPA length and the ORMLite width.
	@Column(name = "MapName", nullable = false, length = 254) 
	@DatabaseField(columnName = "MapName", canBeNull = false, width = 254) 
	private java.lang.String mapName;
	@ForColumn(name = "MapName") 
	public java.lang.String getMapName() { return mapName; } 
	@ForColumn(name = "MapName") 
	public void setMapName(java.lang.String value) { mapName = value; }

	// MapType and OperatorId are plain required integers with no join annotation, so this class
	// neither checks nor resolves what they refer to.
	@Column(name = "MapType", nullable = false) 
	@DatabaseField(columnName = "MapType", canBeNull = false) 
	private java.lang.Integer mapType;
	@ForColumn(name = "MapType") 
	public java.lang.Integer getMapType() { return mapType; } 
	@ForColumn(name = "MapType") 
	public void setMapType(java.lang.Integer value) { mapType = value; }

	@Column(name = "OperatorId", nullable = false) 
	@DatabaseField(columnName = "OperatorId", canBeNull = false) 
	private java.lang.Integer operatorId;
	@ForColumn(name = "OperatorId") 
	public java.lang.Integer getOperatorId() { return operatorId; } 
	@ForColumn(name = "OperatorId") 
	public void setOperatorId(java.lang.Integer value) { operatorId = value; }

	// ModelRef, MapDescription and MapParameters declare no length, unlike MapName and
	// MapSoftware, so their size comes from each mapping's default.
	@Column(name = "ModelRef", nullable = true) 
	@DatabaseField(columnName = "ModelRef", canBeNull = true) 
	private java.lang.String modelRef;
	@ForColumn(name = "ModelRef") 
	public java.lang.String getModelRef() { return modelRef; } 
	@ForColumn(name = "ModelRef") 
	public void setModelRef(java.lang.String value) { modelRef = value; }

	@Column(name = "MapDescription", nullable = true) 
	@DatabaseField(columnName = "MapDescription", canBeNull = true) 
	private java.lang.String mapDescription;
	@ForColumn(name = "MapDescription") 
	public java.lang.String getMapDescription() { return mapDescription; } 
	@ForColumn(name = "MapDescription") 
	public void setMapDescription(java.lang.String value) { mapDescription = value; }

	// Optional, and capped at 254 characters like MapName; both limits must be changed in both
	// annotations together.
	@Column(name = "MapSoftware", nullable = true, length = 254) 
	@DatabaseField(columnName = "MapSoftware", canBeNull = true, width = 254) 
	private java.lang.String mapSoftware;
	@ForColumn(name = "MapSoftware") 
	public java.lang.String getMapSoftware() { return mapSoftware; } 
	@ForColumn(name = "MapSoftware") 
	public void setMapSoftware(java.lang.String value) { mapSoftware = value; }

	@Column(name = "MapParameters", nullable = true) 
	@DatabaseField(columnName = "MapParameters", canBeNull = true) 
	private java.lang.String mapParameters;
	@ForColumn(name = "MapParameters") 
	public java.lang.String getMapParameters() { return mapParameters; } 
	@ForColumn(name = "MapParameters") 
	public void setMapParameters(java.lang.String value) { mapParameters = value; }

}
