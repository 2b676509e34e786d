/*
 * Column metadata of the MCol kind. Unlike the other ListField kinds, its fields are
 * package-private and not final.
 */
package com.evlarix.db;

import javax.persistence.Column;

public class ListFieldMCol extends ListField {

	@Column(name="Name")
	String name;

	@Column(name="DataType")
	String dataType;

	@Column(name="TableName")
	String tableName;

	@Column(name="Required")
	Boolean required;

	/**
	 * Gives null strings and required false.
	 */
	public ListFieldMCol() {
		this(null, null, null, false);
	}
	public ListFieldMCol(String name, String dataType, String tableName, boolean required) {
		super(ColType.MCol);
		this.name = name;
		this.dataType = dataType;
		this.tableName = tableName;
		this.required = required;
	}

	@Override
	public String getFieldName() {
		return name;
	}
}
