/*
 * Maps the markermapgroup table, where each row links two marker maps under a group name.
 * ChildMapId and ParentMapId both hold MarkerMapId values from the markermap table. All columns
 * are declared non-null and the row id is generated. Both links are raw integers, so loading the
 * referenced maps is left to the caller. No list or get operations are declared.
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

@Table(name = "markermapgroup") 
@DatabaseTable(tableName = "markermapgroup") 
@KDDartEntity(dalTagName = "MarkerMapGroup", 
				listOps = { }, 
				getOps = { }) 
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MarkerMapGroup extends DartEntityImpl { 
	// Generated by the database on create and written back by ORMLite.
	@Id 
	@Column(name = "MarkerMapGroupId", nullable = false) 
	@DatabaseField(columnName = "MarkerMapGroupId", canBeNull = false, generatedId = true) 
	private java.lang.Integer markerMapGroupId;
	@ForColumn(name = "MarkerMapGroupId") 
	public java.lang.Integer getMarkerMapGroupId() { return markerMapGroupId; } 
	@ForColumn(name = "MarkerMapGroupId") 
	public void setMarkerMapGroupId(java.lang.Integer value) { markerMapGroupId = value; }

	// Required group label of up to 254 characters. It is not declared unique, so several rows may
	// share a name.
	@Column(name = "GroupName", nullable = false, length = 254) 
	@DatabaseField(columnName = "GroupName", canBeNull = false, width = 254) 
	private java.lang.String groupName;
	@ForColumn(name = "GroupName") 
	public java.lang.String getGroupName() { return groupName; } 
	@ForColumn(name = "GroupName") 
	public void setGroupName(java.lang.String value) { groupName = value; }

	// Both references point at the same markermap column. Nothing in this class forbids the child
	// and parent from being the same map, or the same pair from appearing in several rows.
	@JoinTable(name="markermap", joinColumns = @JoinColumn(name = "ChildMapId", referencedColumnName = "MarkerMapId")) 
	@Column(name = "ChildMapId", nullable = false) 
	@DatabaseField(columnName = "ChildMapId", canBeNull = false) 
	private java.lang.Integer childMapId;
	@ForColumn(name = "ChildMapId") 
	public java.lang.Integer getChildMapId() { return childMapId; } 
	@ForColumn(name = "ChildMapId") 
	public void setChildMapId(java.lang.Integer value) { childMapId = value; }

	// Required, like the child id, so a row cannot be saved with only one side of the link.
	@JoinTable(name="markermap", joinColumns = @JoinColumn(name = "ParentMapId", referencedColumnName = "MarkerMapId")) 
	@Column(name = "ParentMapId", nullable = false) 
	@DatabaseField(columnName = "ParentMapId", canBeNull = false) 
	private java.lang.Integer parentMapId;
	@ForColumn(name = "ParentMapId") 
	public java.lang.Integer getParentMapId() { return parentMapId; } 
	@ForColumn(name = "ParentMapId") 
	public void setParentMapId(java.lang.Integer value) { parentMapId = value; }

}
