/*
 * Maps the extract table, one instance per row, with each column mirrored in a JPA @Column, an
 * ORMLite @DatabaseField and a JAXB-serialised private field. Foreign keys are kept as plain
 * Integer ids. ParentExtractId points back into this same table, so extracts can form parent-child
 * chains, and PlateId points to the plate table. Unlike several sibling entities, @KDDartEntity
 * here declares one list path with page-size and page-number segments and one get-by-id path. The
 * getters and setters carry @ForColumn with the column name, which must match the names in @Column
 * and @DatabaseField.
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
 * With FIELD access, JAXB reads the private fields directly. XML element names therefore follow
 * the Java field names, such as extractId, not the column names, such as ExtractId.
 */
@Table(name = "extract") 
@DatabaseTable(tableName = "extract") 
@KDDartEntity(dalTagName = "Extract", 
				listOps = { "list/extract/_nperpage/page/_num" }, 
				getOps = { "get/extract/_id" }) 
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Extract extends DartEntityImpl { 
	// Generated by the database on create and written back by ORMLite. The parent reference below
	// stores values of this column.
	@Id 
	@Column(name = "ExtractId", nullable = false) 
	@DatabaseField(columnName = "ExtractId", canBeNull = false, generatedId = true) 
	private java.lang.Integer extractId;
	@ForColumn(name = "ExtractId") 
	public java.lang.Integer getExtractId() { return extractId; } 
	@ForColumn(name = "ExtractId") 
	public void setExtractId(java.lang.Integer value) { extractId = value; }

	// Self-reference: the value is another row's ExtractId in this same table. Null marks an
	// extract with no parent. Nothing in this class prevents a row from naming itself or two rows
	// from naming each other, so code that walks the chain upward should stop on a repeated id.
	@JoinTable(name="extract", joinColumns = @JoinColumn(name = "ParentExtractId", referencedColumnName = "ExtractId")) 
	@Column(name = "ParentExtractId", nullable = true) 
	@DatabaseField(columnName = "ParentExtractId", canBeNull = true) 
	private java.lang.Integer parentExtractId;
	@ForColumn(name = "ParentExtractId") 
	public java.lang.Integer getParentExtractId() { return parentExtractId; } 
	@ForColumn(name = "ParentExtractId") 
	public void setParentExtractId(java.lang.Integer value) { parentExtractId = value; }

	// Raw PlateId from the plate table; only the id is kept, and null is permitted.
	@JoinTable(name="plate", joinColumns = @JoinColumn(name = "PlateId", referencedColumnName = "PlateId")) 
	@Column(name = "PlateId", nullable = true) 
	@DatabaseField(columnName = "PlateId", canBeNull = true) 
	private java.lang.Integer plateId;
	@ForColumn(name = "PlateId") 
	public java.lang.Integer getPlateId() { return plateId; } 
	@ForColumn(name = "PlateId") 
	public void setPlateId(java.lang.Integer value) { plateId = value; }

	@Column(name = "ItemGroupId", nullable = true) 
	@DatabaseField(columnName = "ItemGroupId", canBeNull = true) 
	private java.lang.Integer itemGroupId;
	@ForColumn(name = "ItemGroupId") 
	public java.lang.Integer getItemGroupId() { return itemGroupId; } 
	@ForColumn(name = "ItemGroupId") 
	public void setItemGroupId(java.lang.Integer value) { itemGroupId = value; }

	@Column(name = "GenotypeId", nullable = true) 
	@DatabaseField(columnName = "GenotypeId", canBeNull = true) 
	private java.lang.Integer genotypeId;
	@ForColumn(name = "GenotypeId") 
	public java.lang.Integer getGenotypeId() { return genotypeId; } 
	@ForColumn(name = "GenotypeId") 
	public void setGenotypeId(java.lang.Integer value) { genotypeId = value; }

	// Required in both mappings, unlike the neighbouring ids. The boxed Integer can still hold
	// null in memory, so it has to be set before the row is saved.
	@Column(name = "Tissue", nullable = false) 
	@DatabaseField(columnName = "Tissue", canBeNull = false) 
	private java.lang.Integer tissue;
	@ForColumn(name = "Tissue") 
	public java.lang.Integer getTissue() { return tissue; } 
	@ForColumn(name = "Tissue") 
	public void setTissue(java.lang.Integer value) { tissue = value; }

	// WellRow and WellCol are each capped at 4 characters in both the JPA length and the ORMLite
	// width. If one limit changes, the other must follow, or the two mappings describe different
	// schemas.
	@Column(name = "WellRow", nullable = true, length = 4) 
	@DatabaseField(columnName = "WellRow", canBeNull = true, width = 4) 
	private java.lang.String wellRow;
	@ForColumn(name = "WellRow") 
	public java.lang.String getWellRow() { return wellRow; } 
	@ForColumn(name = "WellRow") 
	public void setWellRow(java.lang.String value) { wellRow = value; }

	@Column(name = "WellCol", nullable = true, length = 4) 
	@DatabaseField(columnName = "WellCol", canBeNull = true, width = 4) 
	private java.lang.String wellCol;
	@ForColumn(name = "WellCol") 
	public java.lang.String getWellCol() { return wellCol; } 
	@ForColumn(name = "WellCol") 
	public void setWellCol(java.lang.String value) { wellCol = value; }

	// Quality and Status are free strings capped at 30 characters; this class does not restrict
	// which values they take.
	@Column(name = "Quality", nullable = true, length = 30) 
	@DatabaseField(columnName = "Quality", canBeNull = true, width = 30) 
	private java.lang.String quality;
	@ForColumn(name = "Quality") 
	public java.lang.String getQuality() { return quality; } 
	@ForColumn(name = "Quality") 
	public void setQuality(java.lang.String value) { quality = value; }

	@Column(name = "Status", nullable = true, length = 30) 
	@DatabaseField(columnName = "Status", canBeNull = true, width = 30) 
	private java.lang.String status;
	@ForColumn(name = "Status") 
	public java.lang.String getStatus() { return status; } 
	@ForColumn(name = "Status") 
	public void setStatus(java.lang.String value) { status = value; }

}
