/*
 * Base for column metadata records. Each subclass fixes its ColType and field name, and toString
 * prints the subclass's @Column fields by reflection.
 */
package com.evlarix.db;

import java.lang.reflect.Field;

import javax.persistence.Column;

public abstract class ListField {

	public static enum ColType {
		SCol, VCol, MCol, LCol
	}

	public final ColType columnType;

	protected ListField(ColType columnType) {
		this.columnType = columnType;
	}

	abstract public String getFieldName();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append(":");

		String sep = " ";
		// Only fields declared on the runtime subclass are read, so columnType is never printed;
		// reflection does not promise field order.
		for (Field f : getClass().getDeclaredFields()) {
			Column cname = f.getAnnotation(Column.class);
			if (null != cname) {
				f.setAccessible(true);
				try {
					Object v = f.get(this);
					// Example output: "ListFieldLCol: Name=x, Type=y, ...".
					sb.append(sep).append(cname.name())
						.append('=')
						.append(v);
					sep = ", ";
				} catch (IllegalArgumentException | IllegalAccessException e) {
					// Impossible
				}
			}
		}

		return sb.toString();
	}
}
