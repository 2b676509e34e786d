/*
 * Column metadata of the SCol kind, with name, data type, column size, precision and required
 * flag. getFieldName returns name.
 */
package com.evlarix.db;

import javax.persistence.Column;

public class ListFieldSCol extends ListField {

	@Column(name="Name")
	public final String name;

	@Column(name="DataType")
	public final String dataType;

	@Column(name="ColSize")
	public final Integer colSize;

	/**
	 * Has no @Column annotation, so it is left out of toString().
	 */
	public final Integer precision;

	@Column(name="Required")
	public final Boolean required;

	public ListFieldSCol() {
		// Gives null strings, colSize and precision 0, and required false.
		this(null, null, 0, 0, false);
	}
	public ListFieldSCol(String name, String dataType, int colSize, int precision, boolean required) {
		super(ColType.SCol);
		this.name = name;
		this.dataType = dataType;
		this.colSize = colSize;
		this.precision = precision;
		this.required = required;
	}

	@Override
	public String getFieldName() {
		return name;
	}
}
