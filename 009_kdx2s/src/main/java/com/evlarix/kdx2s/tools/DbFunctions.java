/*
 * Package-private contract for listing a database's tables and obtaining connections;
 * implementations are Closeable.
 */
package com.evlarix.kdx2s.tools;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

interface DbFunctions extends Closeable {
	List<DbTable> getDbTables();
	
	Connection getConnection();

	public void close() throws IOException;
}
