/*
 * Builds small H2 and Derby databases in a temporary folder and checks what Main.tablesAndColumns
 * prints and returns for each. Printed text collects in a byte stream held by the test instance,
 * and platform line separators are turned into \n before comparing.
 */
package com.evlarix.kdx2s.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs each statement in the given order on one connection, then closes both the statement and
	 * the connection.
	 */
	private static void execute(String url, String... sql) throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			for (String q : sql) {
				s.execute(q);
			}
		}
	}

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private String printed() throws Exception {
		return out.toString("UTF-8").replace(System.lineSeparator(), "\n");
	}

	/**
	 * try-with-resources closes the DbFunctions after the listing, whether or not it fails.
	 */
	private DefaultTableModel tablesAndColumns(DbFunctions functions) throws Exception {
		try (DbFunctions f = functions) {
			return Main.tablesAndColumns(f, new PrintStream(out, true, "UTF-8"));
		}
	}

	@Test
	public void h2TablesWithTheirColumns() throws Exception {
		String url = "jdbc:h2:" + tmp.getRoot() + "/plants";
		execute(url, "CREATE TABLE PLANT (ID INT, NAME VARCHAR(20))", "INSERT INTO PLANT VALUES (1, 'Zea')",
				"CREATE TABLE EMPTY_PLOT (ID INT)");

		DefaultTableModel model = tablesAndColumns(new H2_DbFunctions(() -> Main.connect(url)));

		// A table with no rows gets no columns: they are read from its first row.
		assertEquals("EMPTY_PLOT\nPLANT\n\tID Integer\n\tNAME String\n", printed());
		// Only PLANT adds rows to the model; EMPTY_PLOT is printed with no column lines beneath
		// it.
		assertEquals("[[PLANT, ID, Integer], [PLANT, NAME, String]]", model.getDataVector().toString());
	}

	@Test
	public void derbyTablesWithTheirCatalogColumns() throws Exception {
		// Points Derby's log file into the temporary folder.
		System.setProperty("derby.stream.error.file", tmp.newFile("derby.log").getPath());
		String url = "jdbc:derby:" + tmp.getRoot() + "/plants";
		// Only the setup connection carries create=true; the later connections open the existing
		// database.
		execute(url + ";create=true", "CREATE TABLE PLANT (ID INT, NAME VARCHAR(20))", "INSERT INTO PLANT VALUES (1, 'Zea')");

		DefaultTableModel model = tablesAndColumns(new Derby_DbFunctions(() -> Main.connect(url)));
		try {
			// Derby reports a successful shutdown by throwing SQLException, so the empty catch is
			// expected.
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException shutDown) {
		}

		// Derby types come from its catalog as SQL type names such as VARCHAR(20), while H2 shows
		// Java class names such as String.
		assertEquals("PLANT\n\tID INTEGER\n\tNAME VARCHAR(20)\n", printed());
		assertEquals("[[PLANT, ID, INTEGER], [PLANT, NAME, VARCHAR(20)]]", model.getDataVector().toString());
	}
}
