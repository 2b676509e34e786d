/*
 * H2 variant: base table names come from INFORMATION_SCHEMA.TABLES, sorted by name, and columns
 * come from the shared one-row probe.
 */
package com.evlarix.kdx2s.tools;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;

class H2_DbFunctions extends AbstractDbFunctions {

	public H2_DbFunctions(Supplier<Connection> s) {
		super(s);
	}
	
	@Override
	public List<DbTable> getDbTables() {
		return collectTables("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='TABLE' ORDER BY TABLE_NAME");
	}
	
}
