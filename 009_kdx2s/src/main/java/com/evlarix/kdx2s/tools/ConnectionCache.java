/*
 * Reuses JDBC connections. getConnection hands out a wrapper around an idle connection from a
 * stack, or a new one from the supplier when the stack is empty. Closing the wrapper pushes the
 * real connection back instead of closing it. The stack is the state shared between the cache and
 * its wrappers, and the wrapper's close is the only path shown that refills it. shutdown, also run
 * from finalize, closes whatever is idle at that moment.
 */
package com.evlarix.kdx2s.tools;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class ConnectionCache {

	/**
	 * Idle connections; the most recently returned one is handed out first.
	 */
	private final Stack<Connection> cached = new Stack<>();
	private final Supplier<Connection> supplier;
	
	public ConnectionCache( Supplier<Connection> s) {
		this.supplier = s;
	}
	
	/**
	 * Copies and clears the stack before closing, so the cache is empty even if a close throws,
	 * and SQLExceptions are ignored. Only idle connections are closed here; a wrapper still in use
	 * pushes its connection onto the stack when it is closed later.
	 */
	public void shutdown() {
		List<Connection> list = new ArrayList<>(cached);
		cached.clear();
		for (Connection c : list) {
			try {
				c.close();
			} catch (SQLException e) {
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			shutdown();
		}
		finally {
			super.finalize();
		}
	}
	
	/**
	 * A new wrapper is made on every call, even for a reused connection, so each caller gets its
	 * own closed flag. A null from the supplier is wrapped as is.
	 */
	public Connection getConnection() {
		Connection c = null;
		if (! cached.isEmpty()) {
			c = cached.pop();
		}
		if (c == null) {
			c = supplier.get();
		}
		return new WrappedConnection(c);
	}

	/**
	 * Called by the wrapper's close. Clearing conn detaches the wrapper, so it keeps no reference
	 * to a connection that another wrapper may now hold.
	 */
	void closeConnection(WrappedConnection c) {
		cached.push(c.conn);
		c.conn = null;
	}

	/**
	 * The class is inner rather than static so that close can reach the owning cache's stack.
	 * Every method except close and isClosed first calls errorIfClosed and then delegates to conn.
	 */
	class WrappedConnection implements Connection {

		/**
		 * Package-visible so the cache can take the connection back and null it on close.
		 */
		Connection conn;
		private boolean closed;
		
		WrappedConnection(Connection c) {
			this.conn = c;
		}
		
		/**
		 * Throws the unchecked IllegalStateException, not SQLException, so it also works in
		 * methods whose throws clause names only SQLClientInfoException.
		 */
		private void errorIfClosed() {
			if (closed) {
				throw new IllegalStateException("Connection is closed");
			}
		}
		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			errorIfClosed();
			return conn.unwrap(iface);
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			errorIfClosed();
			return conn.isWrapperFor(iface);
		}

		/**
		 * Statements are created on the underlying connection, and closing the wrapper does not
		 * close them.
		 */
		@Override
		public Statement createStatement() throws SQLException {
			errorIfClosed();
			return conn.createStatement();
		}

		@Override
		public PreparedStatement prepareStatement(String sql) throws SQLException {
			errorIfClosed();
			return conn.prepareStatement(sql);
		}

		@Override
		public CallableStatement prepareCall(String sql) throws SQLException {
			errorIfClosed();
			return conn.prepareCall(sql);
		}

		@Override
		public String nativeSQL(String sql) throws SQLException {
			errorIfClosed();
			return conn.nativeSQL(sql);
		}

		/**
		 * Settings changed through the wrapper, such as auto-commit, read-only, catalog, schema or
		 * isolation, are never reset. They stay on the connection after it returns to the stack
		 * and are seen by the next caller.
		 */
		@Override
		public void setAutoCommit(boolean autoCommit) throws SQLException {
			errorIfClosed();
			conn.setAutoCommit(autoCommit);
		}

		@Override
		public boolean getAutoCommit() throws SQLException {
			errorIfClosed();
			return conn.getAutoCommit();
		}

		/**
		 * Commit and rollback act on the shared underlying connection. Closing the wrapper does
		 * neither, so uncommitted work travels with the connection back to the stack.
		 */
		@Override
		public void commit() throws SQLException {
			errorIfClosed();
			conn.commit();
		}

		@Override
		public void rollback() throws SQLException {
			errorIfClosed();
			conn.rollback();
		}

		/**
		 * closed is set before the connection is returned, and a second close does nothing, so the
		 * same wrapper never pushes a connection twice.
		 */
		@Override
		public void close() throws SQLException {
			if (! closed) {
				closed = true;
				closeConnection(this);
			}
		}

		/**
		 * Reports only this wrapper's flag, not whether the underlying connection is still open,
		 * and it never throws.
		 */
		@Override
		public boolean isClosed() throws SQLException {
			return closed;
		}

		@Override
		public DatabaseMetaData getMetaData() throws SQLException {
			errorIfClosed();
			return conn.getMetaData();
		}

		@Override
		public void setReadOnly(boolean readOnly) throws SQLException {
			errorIfClosed();
			conn.setReadOnly(readOnly);
		}

		@Override
		public boolean isReadOnly() throws SQLException {
			errorIfClosed();
			return conn.isReadOnly();
		}

		@Override
		public void setCatalog(String catalog) throws SQLException {
			errorIfClosed();
			conn.setCatalog(catalog);
		}

		@Override
		public String getCatalog() throws SQLException {
			errorIfClosed();
			return conn.getCatalog();
		}

		@Override
		public void setTransactionIsolation(int level) throws SQLException {
			errorIfClosed();
			conn.setTransactionIsolation(level);
		}

		@Override
		public int getTransactionIsolation() throws SQLException {
			errorIfClosed();
			return conn.getTransactionIsolation();
		}

		@Override
		public SQLWarning getWarnings() throws SQLException {
			errorIfClosed();
			return conn.getWarnings();
		}

		@Override
		public void clearWarnings() throws SQLException {
			errorIfClosed();
			conn.clearWarnings();
		}

		@Override
		public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
			errorIfClosed();
			return conn.createStatement(resultSetType, resultSetConcurrency);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
				throws SQLException {
			errorIfClosed();
			return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
		}

		@Override
		public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
				throws SQLException {
			errorIfClosed();
			return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
		}

		@Override
		public Map<String, Class<?>> getTypeMap() throws SQLException {
			errorIfClosed();
			return conn.getTypeMap();
		}

		@Override
		public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
			errorIfClosed();
			conn.setTypeMap(map);
		}

		@Override
		public void setHoldability(int holdability) throws SQLException {
			errorIfClosed();
			conn.setHoldability(holdability);
		}

		@Override
		public int getHoldability() throws SQLException {
			errorIfClosed();
			return conn.getHoldability();
		}

		@Override
		public Savepoint setSavepoint() throws SQLException {
			errorIfClosed();
			return conn.setSavepoint();
		}

		@Override
		public Savepoint setSavepoint(String name) throws SQLException {
			errorIfClosed();
			return conn.setSavepoint(name);
		}

		@Override
		public void rollback(Savepoint savepoint) throws SQLException {
			errorIfClosed();
			conn.rollback(savepoint);
		}

		@Override
		public void releaseSavepoint(Savepoint savepoint) throws SQLException {
			errorIfClosed();
			conn.releaseSavepoint(savepoint);
		}

		@Override
		public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
				throws SQLException {
			errorIfClosed();
			return conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
				int resultSetHoldability) throws SQLException {
			errorIfClosed();
			return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		}

		@Override
		public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
				int resultSetHoldability) throws SQLException {
			errorIfClosed();
			return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
			errorIfClosed();
			return conn.prepareStatement(sql, autoGeneratedKeys);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
			errorIfClosed();
			return conn.prepareStatement(sql, columnIndexes);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
			errorIfClosed();
			return conn.prepareStatement(sql, columnNames);
		}

		@Override
		public Clob createClob() throws SQLException {
			errorIfClosed();
			return conn.createClob();
		}

		@Override
		public Blob createBlob() throws SQLException {
			errorIfClosed();
			return conn.createBlob();
		}

		@Override
		public NClob createNClob() throws SQLException {
			errorIfClosed();
			return conn.createNClob();
		}

		@Override
		public SQLXML createSQLXML() throws SQLException {
			errorIfClosed();
			return conn.createSQLXML();
		}

		/**
		 * Checks the underlying connection, but only after the wrapper's own closed check has
		 * passed.
		 */
		@Override
		public boolean isValid(int timeout) throws SQLException {
			errorIfClosed();
			return conn.isValid(timeout);
		}

		@Override
		public void setClientInfo(String name, String value) throws SQLClientInfoException {
			errorIfClosed();
			conn.setClientInfo(name, value);
		}

		@Override
		public void setClientInfo(Properties properties) throws SQLClientInfoException {
			errorIfClosed();
			conn.setClientInfo(properties);
		}

		@Override
		public String getClientInfo(String name) throws SQLException {
			errorIfClosed();
			return conn.getClientInfo(name);
		}

		@Override
		public Properties getClientInfo() throws SQLException {
			errorIfClosed();
			return conn.getClientInfo();
		}

		@Override
		public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
			errorIfClosed();
			return conn.createArrayOf(typeName, elements);
		}

		@Override
		public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
			errorIfClosed();
			return conn.createStruct(typeName, attributes);
		}

		@Override
		public void setSchema(String schema) throws SQLException {
			errorIfClosed();
			conn.setSchema(schema);
		}

		@Override
		public String getSchema() throws SQLException {
			errorIfClosed();
			return conn.getSchema();
		}

		/**
		 * abort goes straight to the underlying connection, while this wrapper's closed flag stays
		 * false.
		 */
		@Override
		public void abort(Executor executor) throws SQLException {
			errorIfClosed();
			conn.abort(executor);
		}

		/**
		 * Like the other settings, a network timeout set here stays on the connection when it is
		 * reused.
		 */
		@Override
		public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
			errorIfClosed();
			conn.setNetworkTimeout(executor, milliseconds);
		}

		@Override
		public int getNetworkTimeout() throws SQLException {
			errorIfClosed();
			return conn.getNetworkTimeout();
		}
	}
}
