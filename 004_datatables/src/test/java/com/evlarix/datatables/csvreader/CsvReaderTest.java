/*
 * Checks that CsvReader reads a tab-separated file whose first line is a comment. The named key
 * column becomes each line's run, and the other columns become field data names. It also checks
 * that readLines passes each line's number, run and values to the handler, and reports either how
 * many lines were handled or the handler's error.
 */
package com.evlarix.datatables.csvreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evlarix.datatables.containers.FieldName;
import com.evlarix.util.Either;

public class CsvReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTabDelimitedLines() throws IOException {
		File file = tmp.newFile("samples.txt");
		Files.write(file.toPath(), Arrays.asList(
				"# exported samples",
				"DNArun\tHeight\tColour",
				"run1\t12\tred",
				"run2\t15\tblue",
				"run3\t9\tgreen"), StandardCharsets.UTF_8);
		// Opens a new reader on each call, so the file can be read more than once. An IOException
		// becomes an empty Optional.
		Supplier<Optional<Reader>> input = () -> {
			try {
				return Optional.of(Files.newBufferedReader(file.toPath()));
			} catch (IOException e) {
				return Optional.empty();
			}
		};

		// The columns other than DNArun become the field names. They are compared as sets, so
		// their order does not matter.
		CsvReader reader = new CsvReader(input, "DNArun");
		assertEquals(new HashSet<>(Arrays.asList(new FieldName("Height"), new FieldName("Colour"))),
				new HashSet<>(reader.getFieldDataNames()));

		List<String> seen = new ArrayList<>();
		Either<String, Integer> all = reader.readLines((lineNumber, run, values) -> {
			seen.add(lineNumber + ":" + run + ":" + values.get(new FieldName("Height")) + ":" + values.get(new FieldName("Colour")));
			return Either.right(true);
		});
		assertTrue(all.isRight());
		assertEquals(Integer.valueOf(3), all.right());
		assertEquals(Arrays.asList("3:run1:12:red", "4:run2:15:blue", "5:run3:9:green"), seen);

		// the handler can stop early or report an error
		Either<String, Integer> stopped = reader.readLines((lineNumber, run, values) -> Either.right(! "run2".equals(run)));
		// Returning right(false) at run2 stops the read, and the count of 2 includes the line that
		// stopped it.
		assertEquals(Integer.valueOf(2), stopped.right());
		// A left result from the handler stops the read at the first line and is returned as it
		// is.
		Either<String, Integer> failed = reader.readLines((lineNumber, run, values) -> Either.left("bad " + run));
		assertTrue(failed.isLeft());
		assertEquals("bad run1", failed.left());
	}
}
