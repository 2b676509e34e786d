/*
 * Holds one analysisgroup row: a generated id, a name, an optional description, an optional
 * contact id, and two group ids with three permission values. Each column is declared twice, once
 * for JPA and once for ORMLite, and each getter and setter names the same column through
 * ForColumn. A column change therefore means editing all three mappings together. Unlike the other
 * marker entities here, its KDDartEntity lists one get and one list operation, and it implements
 * AccessControlled. JAXB binds the fields directly rather than the getters.
 */
package com.evlarix.daldb.marker;

import com.evlarix.db.AccessControlled;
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

/**
 * An AnalysisGroup consists of a collection of Data records
 * stored in files.  The AnalysisGroup records the organisation
 * of and permissions for these files.
 * 
 * Once associated with an AnalysisGroup,
 * individual Data records (in their files) can be used as 
 * start points for analysis workflows.
 */
@Table(name = "analysisgroup")
@DatabaseTable(tableName="analysisgroup")
@KDDartEntity(dalTagName="AnalysisGroup",
		getOps={"get/analysisgroup/_id"},
		listOps={"list/analysisgroup/_nperpage/page/_num"}
)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisGroup extends DartEntityImpl implements AccessControlled {
	
	// Leave this null on a new object. Because generatedId is true, ORMLite has the database
	// assign the value on insert and writes it back into this field, so callers should not set it
	// before the row is created.
	@Id
	@Column(name="AnalysisGroupId",nullable=false)
	@DatabaseField(canBeNull=false, columnName="AnalysisGroupId", generatedId=true)
	private Integer analysisGroupId;

	@ForColumn(name="AnalysisGroupId")
	public Integer getAnalysisGroupId() {
		return analysisGroupId;
	}
	@ForColumn(name="AnalysisGroupId")
	public void setAnalysisGroupId(Integer v) {
		this.analysisGroupId = v;
	}

	// Required and limited to 100 characters in both mappings, and toString returns this value.
	@Column(name="AnalysisGroupName",nullable=false, length=100)
	@DatabaseField(canBeNull=false, columnName="AnalysisGroupName", width=100)
	private String analysisGroupName;

	@ForColumn(name="AnalysisGroupName")
	public String getAnalysisGroupName() {
		return analysisGroupName;
	}
	@ForColumn(name="AnalysisGroupName")
	public void setAnalysisGroupName(String v) {
		this.analysisGroupName = v;
	}

	@Column(name="AnalysisGroupDescription",nullable=true, length=254)
	@DatabaseField(canBeNull=true, columnName="AnalysisGroupDescription", width=254)
	private String analysisGroupDescription;

	@ForColumn(name="AnalysisGroupDescription")
	public String getAnalysisGroupDescription() {
		return analysisGroupDescription;
	}
	@ForColumn(name="AnalysisGroupDescription")
	public void setAnalysisGroupDescription(String v) {
		this.analysisGroupDescription = v;
	}

	// Nullable in both mappings, so a group may be stored without a contact id.
	@Column(name="ContactId",nullable=true)
	@DatabaseField(canBeNull=true, columnName="ContactId")
	private Integer contactid;

	@ForColumn(name="ContactId")
	public Integer getContactid() {
		return contactid;
	}
	@ForColumn(name="ContactId")
	public void setContactid(Integer v) {
		this.contactid = v;
	}

	// This group id, the access group id and the three permission columns below are all declared
	// not-null, yet the Integer setters accept null. Enforcing the constraint is left to the
	// schema.
	@Column(name="OwnGroupId",nullable=false)
	@DatabaseField(canBeNull=false, columnName="OwnGroupId")
	private Integer ownGroupId;

	@ForColumn(name="OwnGroupId")
	public Integer getOwnGroupId() {
		return ownGroupId;
	}
	@ForColumn(name="OwnGroupId")
	public void setOwnGroupId(Integer v) {
		this.ownGroupId = v;
	}

	@Column(name="AccessGroupId",nullable=false)
	@DatabaseField(canBeNull=false, columnName="AccessGroupId")
	private Integer accessGroupId;

	@ForColumn(name="AccessGroupId")
	public Integer getAccessGroupId() {
		return accessGroupId;
	}
	@ForColumn(name="AccessGroupId")
	public void setAccessGroupId(Integer v) {
		this.accessGroupId = v;
	}

	// All three permission values are stored as plain integers, and nothing in this class
	// interprets or validates them.
	@Column(name="OwnGroupPerm",nullable=false)
	@DatabaseField(canBeNull=false, columnName="OwnGroupPerm")
	private Integer ownGroupPerm;

	@ForColumn(name="OwnGroupPerm")
	public Integer getOwnGroupPerm() {
		return ownGroupPerm;
	}
	@ForColumn(name="OwnGroupPerm")
	public void setOwnGroupPerm(Integer v) {
		this.ownGroupPerm = v;
	}

	@Column(name="AccessGroupPerm",nullable=false)
	@DatabaseField(canBeNull=false, columnName="AccessGroupPerm")
	private Integer accessGroupPerm;

	@ForColumn(name="AccessGroupPerm")
	public Integer getAccessGroupPerm() {
		return accessGroupPerm;
	}
	@ForColumn(name="AccessGroupPerm")
	public void setAccessGroupPerm(Integer v) {
		this.accessGroupPerm = v;
	}

	@Column(name="OtherPerm",nullable=false)
	@DatabaseField(canBeNull=false, columnName="OtherPerm")
	private Integer otherPerm;

	@ForColumn(name="OtherPerm")
	public Integer getOtherPerm() {
		return otherPerm;
	}
	@ForColumn(name="OtherPerm")
	public void setOtherPerm(Integer v) {
		this.otherPerm = v;
	}

	// Returns the name alone rather than any id, and returns null if the name has not been set
	// yet.
	@Override
	public String toString() {
		return analysisGroupName;
	}
}
