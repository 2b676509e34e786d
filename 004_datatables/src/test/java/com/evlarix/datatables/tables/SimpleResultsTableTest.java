/*
 * Checks that SimpleResultsTable reads a CSV file into annotated Plant records, matching the
 * file's columns to fields by their CsvHeading even when the columns come in another order. It
 * then checks that the records added to a table are printed with a header in CsvOrder order, with
 * each double shown to its DecimalPlaces.
 */
package com.evlarix.datatables.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evlarix.datatables.table.elements.CsvHeading;
import com.evlarix.datatables.table.elements.CsvOrder;
import com.evlarix.datatables.table.elements.DecimalPlaces;

public class SimpleResultsTableTest {

	/**
	 * CsvHeading ties each field to a column name and CsvOrder sets the printed column order:
	 * Name, then Height, then Count.
	 */
	public static class Plant {
		@CsvHeading("Name") @CsvOrder(1)
		public String name;
		@CsvHeading("Height") @CsvOrder(2) @DecimalPlaces(1)
		public double height;
		@CsvHeading("Count") @CsvOrder(3)
		public int count;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsAnnotatedRecordsAndPrintsThem() throws Exception {
		File file = tmp.newFile("plants.csv");
		// columns in another order than the fields
		Files.write(file.toPath(), Arrays.asList("Count,Name,Height", "3,wheat,1.26", "7,barley,0.5"), StandardCharsets.UTF_8);

		List<Plant> plants = SimpleResultsTable.read(Plant.class, Plant::new, file, ",", false);
		assertEquals(2, plants.size());
		assertEquals("wheat", plants.get(0).name);
		// The value read keeps its full precision; DecimalPlaces affects only printing.
		assertEquals(1.26, plants.get(0).height, 0.0);
		assertEquals(7, plants.get(1).count);

		SimpleResultsTable<Plant> table = new SimpleResultsTable<>(Plant.class);
		assertTrue(table.isEmpty());
		table.addRecords(plants);
		assertEquals(2, table.size());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PrintStream ps = new PrintStream(out, true, "UTF-8")) {
			assertTrue(table.printOn(ps, "\t", true));
		}
		String nl = System.lineSeparator();
		// Height is printed with its one decimal place, in the default locale
		char dot = new DecimalFormatSymbols().getDecimalSeparator();
		// With one decimal place, 1.26 prints as 1.3 and 0.5 as 0.5. The columns follow CsvOrder,
		// not the file's order.
		assertEquals("Name\tHeight\tCount" + nl + "wheat\t1" + dot + "3\t3" + nl + "barley\t0" + dot + "5\t7" + nl,
				out.toString("UTF-8"));
	}
}
