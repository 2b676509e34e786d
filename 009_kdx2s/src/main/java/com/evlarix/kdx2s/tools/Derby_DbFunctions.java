/*
 * Derby variant: tables come from SYS.SYSTABLES rows of type 'T', with columns read by the shared
 * one-row probe. showTableMetadata is a separate static helper. For each table id and name pair,
 * it reads the SYS.SYSCOLUMNS rows whose REFERENCEID equals the id. It then passes the table name
 * with those rows' values to a consumer, one call per column.
 */
package com.evlarix.kdx2s.tools;

import com.evlarix.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.privozo.db.DbUtil;

import org.apache.commons.collections15.Closure;

class Derby_DbFunctions extends AbstractDbFunctions {
	
	static public class DerbyTableColumn {
		public final String columnName;
		public final Class<?> columnClass;

		public DerbyTableColumn(String cname, Class<?> cclass) {
			this.columnName = cname;
			this.columnClass = cclass;
		}
	}

	public static final DerbyTableColumn DERBY_COLUMN_NAME = new DerbyTableColumn("COLUMNNAME",String.class);
	public static final DerbyTableColumn DERBY_COLUMN_NUMBER = new DerbyTableColumn("COLUMNNUMBER",Integer.class);
	public static final DerbyTableColumn DERBY_COLUMN_DATA_TYPE = new DerbyTableColumn("COLUMNDATATYPE",String.class);

	/**
	 * The array order fixes the order of the values in each consumer call: name, number, data
	 * type.
	 */
	public static final DerbyTableColumn[] DERBY_SYS_COLUMNS;
	
	static {
		List<DerbyTableColumn> tmp = new ArrayList<>();
		tmp.add(DERBY_COLUMN_NAME);
		tmp.add(DERBY_COLUMN_NUMBER);
		tmp.add(DERBY_COLUMN_DATA_TYPE);
		DERBY_SYS_COLUMNS = tmp.toArray(new DerbyTableColumn[tmp.size()]);
	}
	
	public Derby_DbFunctions( Supplier<Connection> s) {
		super(s);
	}
	
	@Override
	public List<DbTable> getDbTables() {
		return collectTables(
				"SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLETYPE='T'");
	}

	static public void showTableMetadata(Connection connection, 
			List<Pair<String,String>> tableIdAndNames, 
			Closure<Pair<String,List<String>>> tableConsumer) {
		for (Pair<String,String> pair : tableIdAndNames) {
			String tableId = pair.first;
			String tableName = pair.second;
			
			PreparedStatement stmt = null;
			ResultSet rs = null;
			// A failure for one table is printed with its name, and the loop moves on to the next
			// pair. The statement and result set are closed in finally either way.
			try {
				stmt = connection.prepareStatement("SELECT * FROM SYS.SYSCOLUMNS WHERE REFERENCEID = ?");
				stmt.setString(1, tableId);
				rs = stmt.executeQuery();
				while (rs.next()) {
					List<String> values = new ArrayList<>();
					for (DerbyTableColumn dtc : DERBY_SYS_COLUMNS) {
						// Every value is read with getString, so the column number arrives as
						// text.
						values.add(rs.getString(dtc.columnName));
					}
					tableConsumer.execute(new Pair<String,List<String>>(tableName,values));
				}
			} catch (SQLException e) {
				System.err.println(tableName + ": " + e.getMessage());
			}
			finally {
				DbUtil.closeSandRS(stmt, rs);
			}
		}
	}

}
