package com.evlarix.kdx2s.tools;

import com.evlarix.util.Pair;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.privozo.db.DbUtil;
import net.privozo.util.Continue;

/**
 * Start of the database tools: {@code Main jdbcUrl [sql]}. Prints each table of an H2 or a Derby
 * database with its columns, and shows the query's rows (or, with no query, the tables and
 * columns) in a JTableResultFrame. The functions are closed when the window closes.
 */
public class Main {

	public static void main(String[] args) {
		// Exactly one or two arguments are accepted.
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: Main jdbcUrl [sql]");
			System.exit(1);
		}
		final String url = args[0];
		// Only the URL prefix picks Derby; any other URL is treated as H2.
		final DbFunctions functions = url.startsWith("jdbc:derby:")
				? new Derby_DbFunctions(() -> connect(url))
				: new H2_DbFunctions(() -> connect(url));

		final DefaultTableModel tm;
		try {
			// The tables are always listed and printed, even when a query is given.
			DefaultTableModel tables = tablesAndColumns(functions, System.out);
			tm = args.length > 1 ? queryRows(functions, args[1]) : tables;
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
			// Lets the compiler see tm as assigned on every path that goes on.
			return;
		}

		// The window title is the query, or the URL when there is no query.
		final String sql = args.length > 1 ? args[1] : url;
		SwingUtilities.invokeLater(() -> {
			JTableResultFrame frame = new JTableResultFrame(sql, tm);
			// Disposing is what delivers windowClosed, which closes the functions.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					try {
						functions.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			});
			frame.setVisible(true);
		});
	}

	/**
	 * A connection that can't be made is reported as {@code url: message}.
	 */
	static Connection connect(String url) {
		try {
			return DriverManager.getConnection(url);
		} catch (SQLException e) {
			throw new IllegalArgumentException(url + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Prints each table and its columns on out, and returns them as rows (table, column, type).
	 * On Derby the columns come from the catalog, as {@code SELECT * FROM %s LIMIT 1} is refused.
	 */
	static DefaultTableModel tablesAndColumns(DbFunctions functions, PrintStream out) {
		DefaultTableModel tm = new DefaultTableModel(new Object[] { "Table", "Column", "Type" }, 0);
		// Stays empty for H2, so the catalog lookup below finds no id and is skipped.
		Map<String,String> derbyTableIds = new HashMap<>();
		Connection conn = functions.getConnection();
		try {
			if (functions instanceof Derby_DbFunctions) {
				DbUtil.performQuery(conn, "SELECT TABLENAME, TABLEID FROM SYS.SYSTABLES WHERE TABLETYPE='T'", (rs, row) -> {
					try {
						derbyTableIds.put(rs.getString(1), rs.getString(2));
					} catch (SQLException e) {
						// A row that can't be read ends the scan. Tables not yet read get no
						// catalog columns.
						return Continue.STOP;
					}
					return Continue.CONTINUE;
				});
			}
			for (DbTable table : functions.getDbTables()) {
				out.println(table);
				for (DbColumn c : table.getColumns()) {
					out.println("\t" + c.getColumnName() + " " + c.getColumnClass().getSimpleName());
					tm.addRow(new Object[] { table.getTableName(), c.getColumnName(), c.getColumnClass().getSimpleName() });
				}
				String tableId = derbyTableIds.get(table.getTableName());
				if (tableId != null) {
					// Catalog values come as name, number, data type.
					Derby_DbFunctions.showTableMetadata(conn,
							Collections.singletonList(Pair.of(tableId, table.getTableName())),
							p -> {
								out.println("\t" + p.second.get(0) + " " + p.second.get(2));
								tm.addRow(new Object[] { p.first, p.second.get(0), p.second.get(2) });
							});
				}
			}
		} finally {
			// The connection is closed even when listing fails; a failing close is only printed.
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return tm;
	}

	/**
	 * A failing query is reported by DbUtil and gives no rows.
	 */
	static DefaultTableModel queryRows(DbFunctions functions, String sql) {
		DefaultTableModel tm = new DefaultTableModel();
		Connection conn = functions.getConnection();
		try {
			DbUtil.performQuery(conn, sql, (rs, row) -> {
				try {
					int nColumns = rs.getMetaData().getColumnCount();
					// Rows are numbered from 1. The column labels come from the first row, so a
					// query with no rows leaves a model with no columns.
					if (row == 1) {
						for (int c = 1; c <= nColumns; ++c) {
							tm.addColumn(rs.getMetaData().getColumnLabel(c));
						}
					}
					Vector<Object> values = new Vector<>();
					for (int c = 1; c <= nColumns; ++c) {
						values.add(rs.getObject(c));
					}
					tm.addRow(values);
				} catch (SQLException e) {
					System.err.println(sql + ": " + e.getMessage());
					// Rows added before the failure stay in the model.
					return Continue.STOP;
				}
				return Continue.CONTINUE;
			});
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return tm;
	}
}
