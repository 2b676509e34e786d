/*
 * Immutable record of one column: the owning table, the column name and the Java class. Columns
 * are ordered by table, then column, then class name.
 */
package com.evlarix.kdx2s.tools;

public class DbColumn implements Comparable<DbColumn> {
	private final String tableName;
	private final String columnName;
	private final Class<?> columnClass;
	
	/**
	 * No argument may be null, because hashCode dereferences all three fields.
	 */
	DbColumn(String tn, String name, Class<?> c) {
		tableName = tn;
		columnName = name;
		columnClass = c;
	}
	
	/**
	 * Equality, hashing and ordering use the table name, column name and class.
	 */
	public int hashCode() {
		return (tableName.hashCode() * 17 + columnName.hashCode()) * 17 + columnClass.hashCode();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (! (o instanceof DbColumn)) {
			return false;
		}
		DbColumn other = (DbColumn) o;
		return tableName.equals(other.tableName) && columnName.equals(other.columnName)
				&& columnClass.equals(other.columnClass);
	}
	
	@Override
	public int compareTo(DbColumn o) {
		int diff = tableName.compareTo(o.tableName);
		if (diff == 0) {
			diff = columnName.compareTo(o.columnName);
		}
		if (diff == 0) {
			// Class is not Comparable, so classes are ordered by their fully qualified names.
			diff = columnClass.getName().compareTo(o.columnClass.getName());
		}
		return diff;
	}

	public String toString() {
		// For example, table ORDERS, column ID and class java.lang.Integer give
		// ORDERS.ID(Integer).
		return tableName + "." + columnName + "(" + columnClass.getSimpleName() + ")";
	}

	public String getTableName() {
		return tableName;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public Class<?> getColumnClass() {
		return columnClass;
	}

}
