/*
 * Column metadata of the LCol kind: name, type, table name and required flag, each printed by
 * ListField.toString under its @Column name.
 */
package com.evlarix.db;

import javax.persistence.Column;

public class ListFieldLCol extends ListField {

	@Column(name="Name")
	public final String name;

	@Column(name="Type")
	public final String type;

	@Column(name="TableName")
	public final String tableName;

	@Column(name="Required")
	public final Boolean required;

	/**
	 * Gives null strings and required false.
	 */
	public ListFieldLCol() {
		this(null, null, null, false);
	}

	public ListFieldLCol(String name, String type, String tableName, boolean required) {
		super(ColType.LCol);
		this.name = name;
		this.type = type;
		this.tableName = tableName;
		this.required = required;
	}

	@Override
	public String getFieldName() {
		return name;
	}
}
