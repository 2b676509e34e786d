package com.evlarix.util;

/**
 * Describes one column of a table model whose rows are instances of T.
 * Columns are read-only unless a subclass overrides isEditable and setColumnValue.
 */
public abstract class TableColumnInfo<T> {

	private final String columnName;
	private final Class<?> columnClass;

	public TableColumnInfo(String columnName, Class<?> columnClass) {
		this.columnName = columnName;
		this.columnClass = columnClass;
	}

	public String getColumnName() {
		return columnName;
	}

	public Class<?> getColumnClass() {
		return columnClass;
	}

	/**
	 * The row index lets a subclass make editing depend on the row.
	 */
	public boolean isEditable(int rowIndex) {
		return false;
	}

	/**
	 * Ignores the value; editable columns override this.
	 */
	public void setColumnValue(int rowIndex, T t, Object value) {
	}

	/**
	 * t is the row object at rowIndex; both are passed so a column can use either.
	 */
	public abstract Object getColumnValue(int rowIndex, T t);
}
