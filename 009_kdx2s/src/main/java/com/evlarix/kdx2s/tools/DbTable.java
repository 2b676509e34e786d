/*
 * Named table holding a growing list of its columns. Equality, hashing and ordering use only the
 * name, so two tables with the same name but different columns are equal and sort together.
 */
package com.evlarix.kdx2s.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbTable implements Comparable<DbTable> {
	private final String tableName;
	private final List<DbColumn> columns = new ArrayList<>();
	
	DbTable(String name) {
		this.tableName = name;
	}
	
	public String toString() {
		return tableName;
	}
	
	@Override
	public int hashCode() {
		return tableName.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (! (o instanceof DbTable)) {
			return false;
		}
		DbTable other = (DbTable) o;
		return tableName.equals(other.tableName);
	}
	
	public String getTableName() {
		return tableName;
	}

	public void addColumn(DbColumn c) {
		columns.add(c);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public List<DbColumn> getColumns() {
		// Returns a read-only view, not a copy, so later addColumn calls show through it.
		return Collections.unmodifiableList(columns);
	}

	@Override
	public int compareTo(DbTable o) {
		return tableName.compareTo(o.tableName);
	}
	
}
