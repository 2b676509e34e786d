/*
 * Maps the fieldcomment table, which holds a text comment for each named field of a named table.
 * Rows are keyed by the pair TableName and FieldName. Every column is declared non-null and no key
 * is generated, so the caller must supply all four values. No list or get operations are declared.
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

@Table(name = "fieldcomment") 
@DatabaseTable(tableName = "fieldcomment") 
@KDDartEntity(dalTagName = "FieldComment", 
				listOps = { }, 
				getOps = { }) 
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FieldComment extends DartEntityImpl { 
	// TableName and FieldName are both marked @Id and both capped at 254 characters. The same
	// field name may therefore appear once under each of several tables.
	@Id 
	@Column(name = "TableName", nullable = false, length = 254) 
	@DatabaseField(columnName = "TableName", canBeNull = false, width = 254) 
	private java.lang.String tableName;
	@ForColumn(name = "TableName") 
	public java.lang.String getTableName() { return tableName; } 
	@ForColumn(name = "TableName") 
	public void setTableName(java.lang.String value) { tableName = value; }

	@Id 
	@Column(name = "FieldName", nullable = false, length = 254) 
	@DatabaseField(columnName = "FieldName", canBeNull = false, width = 254) 
	private java.lang.String fieldName;
	@ForColumn(name = "FieldName") 
	public java.lang.String getFieldName() { return fieldName; } 
	@ForColumn(name = "FieldName") 
	public void setFieldName(java.lang.String value) { fieldName = value; }

	// No length is given for the comment column, unlike the two key columns, so its size is left
	// to each mapping's default.
	@Column(name = "FieldComment", nullable = false) 
	@DatabaseField(columnName = "FieldComment", canBeNull = false) 
	private java.lang.String fieldComment;
	@ForColumn(name = "FieldComment") 
	public java.lang.String getFieldComment() { return fieldComment; } 
	@ForColumn(name = "FieldComment") 
	public void setFieldComment(java.lang.String value) { fieldComment = value; }

	// Boxed Boolean, so it can be null in memory even though the column is declared non-null.
	@Column(name = "PrimaryKey", nullable = false) 
	@DatabaseField(columnName = "PrimaryKey", canBeNull = false) 
	private java.lang.Boolean primaryKey;
	@ForColumn(name = "PrimaryKey") 
	public java.lang.Boolean getPrimaryKey() { return primaryKey; } 
	@ForColumn(name = "PrimaryKey") 
	public void setPrimaryKey(java.lang.Boolean value) { primaryKey = value; }

}
