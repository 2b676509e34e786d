/*
 * Builds the list of a database's tables with their columns, where each subclass supplies only the
 * SQL that yields table names. collectTables runs that query on one connection. For each name
 * found it issues a one-row SELECT * on the same connection and turns the result metadata into
 * DbColumn entries. Connections come wrapped from a ConnectionCache, so closing one returns it to
 * the cache, and close shuts the cache down.
 */
package com.evlarix.kdx2s.tools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.privozo.db.DbUtil;
import net.privozo.db.ResultSetVisitor;
import net.privozo.util.Continue;

public abstract class AbstractDbFunctions implements DbFunctions {
	
	private final ConnectionCache connectionCache;
	
	public AbstractDbFunctions(Supplier<Connection> s) {
		connectionCache = new ConnectionCache(s);
	}

	/**
	 * Columns are added inside the visitor, so they appear only if the query hands it a row. STOP
	 * ends the scan after that first row, and a class name the JVM cannot load falls back to
	 * Object.
	 */
	protected void collectColumns(Connection conn, final DbTable table) {
		
		final String tableName = table.getTableName();
		ResultSetVisitor visitor = new ResultSetVisitor() {
			int columnCount = -1;
			@Override
			public Continue visit(ResultSet rs, int rnum) {
				try {
					if (columnCount < 0) {
						ResultSetMetaData rsmd = rs.getMetaData();
						columnCount = rsmd.getColumnCount();
						for (int c = 1; c <= columnCount; ++c) {
							String cname = rsmd.getColumnClassName(c);
							Class<?> clz = Object.class;
							try {
								clz = Class.forName(cname);
							} catch (ClassNotFoundException e) {
								System.err.println("No Class: '" + cname + "'");
							}
							table.addColumn(new DbColumn(tableName, 
									rsmd.getColumnName(c), clz));
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return Continue.STOP;
			}};
		String sql = String.format("SELECT * FROM %s LIMIT 1", tableName);
		DbUtil.performQuery(conn, sql, visitor);
	}

	/**
	 * Each row's first column becomes one table, and a failure reading a name stops the scan but
	 * keeps the tables found so far. Closing in finally hands the connection back to the cache
	 * rather than closing it.
	 */
	protected List<DbTable> collectTables(String tableNameSql) {
		List<DbTable> tables = new ArrayList<>();
		
		Connection conn = getConnection();
		try {
		
			DbUtil.performQuery(conn, tableNameSql, (rs,row) -> {
				try {
					String n = rs.getString(1);
					tables.add(new DbTable(n));
				} catch (SQLException e) {
					return Continue.STOP;
				}
				return Continue.CONTINUE;
			});
			for (final DbTable table: tables) {
				collectColumns(conn, table);
			}
		} 
		finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return tables;
	}

	@Override
	abstract public List<DbTable> getDbTables();
	
	@Override
	public Connection getConnection() {
		return connectionCache.getConnection();
	}
	
	public void close() throws IOException {
		connectionCache.shutdown();
	}
}
