/*
 * Column metadata of the VCol kind, describing a factor by name, caption, description, unit,
 * maximum value length, id and data type. getFieldName returns factorName, and every field except
 * required is a String.
 */
package com.evlarix.db;

import javax.persistence.Column;

public class ListFieldVCol extends ListField {

	@Column(name="FactorName")
	public final String factorName;

	@Column(name="FactorCaption")
	public final String caption;

	@Column(name="FactorDescription")
	public final String description;

	@Column(name="FactorUnit")
	public final String unit;

	@Column(name="FactorValueMaxLength")
	public final String valueMaxLength;

	@Column(name="Required")
	public final Boolean required;

	@Column(name="FactorId")
	public final String id;

	@Column(name="DataType")
	public final String dataType;

	public ListFieldVCol() {
		// All strings are null and required is false.
		this(null, null, null, null, null, false, null, null);
	}
	public ListFieldVCol(String factorName,
			String caption,
			String description,
			String unit,
			String valueMaxLength,
			boolean required,
			String id,
			String dataType)
	{
		super(ColType.VCol);
		this.factorName = factorName;
		this.caption = caption;
		this.description = description;
		this.unit = unit;
		this.valueMaxLength = valueMaxLength;
		// The primitive boolean is boxed into the Boolean field.
		this.required = required;
		this.id = id;
		this.dataType = dataType;
	}

	@Override
	public String getFieldName() {
		return factorName;
	}
}
