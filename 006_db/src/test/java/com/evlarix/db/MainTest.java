/*
 * Runs the helper's main with standard output captured and checks the printed lines. Without
 * options it prints a table of type classes between a header and a footer, followed by a hint.
 * With -v it adds the tags and operations of the entity classes, and the hint is left out.
 */
package com.evlarix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainTest {

	/**
	 * Swaps System.out for an in-memory stream and restores the original in finally, even if main
	 * throws. The captured text is then split on any line break (\R), so the checks hold under
	 * either line-ending convention.
	 */
	private static List<String> run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(baos, true));
		try {
			Main.main(args);
		}
		finally {
			System.setOut(out);
		}
		return Arrays.asList(baos.toString().split("\\R"));
	}

	@Test
	public void printsTheGeneralTypeClassTableSortedByClassValue() {
		List<String> lines = run();
		assertEquals("KDDart helper version " + Main.VERSION, lines.get(0));
		assertEquals("==== GeneralTypeClass definitions ====", lines.get(1));
		assertEquals("container            item.ContainerTypeId", lines.get(2));
		assertEquals("workflow             workflow.WorkflowType", lines.get(11));
		assertEquals("--- End of GeneralTypeClass definitions ---", lines.get(12));
		assertEquals("Use -v option to see other details", lines.get(13));
	}

	@Test
	public void verboseAddsTagsAndOperationsOfTheEntityClasses() {
		List<String> lines = run("-v");
		assertTrue(lines.contains("\tplate: => Plate"));
		int i = lines.indexOf("com.evlarix.daldb.marker.Plate");
		// The operation lines for a class come directly after its fully qualified name, LIST first
		// and GET second.
		assertEquals("\tLIST : list/plate/_nperpage/page/_num", lines.get(i + 1));
		assertEquals("\tGET : get/plate/_id", lines.get(i + 2));
		// every class resolves from this classpath, so no classpath hint
		assertFalse(lines.stream().anyMatch(l -> l.contains("unresolved")));
		assertFalse(lines.contains("Use -v option to see other details"));
	}
}
