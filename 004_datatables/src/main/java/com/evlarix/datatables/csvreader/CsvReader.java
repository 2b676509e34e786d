/*
 * Reads tab-separated input in two passes, each taking a fresh Reader from the supplier and
 * closing it, so the supplier must yield a new reader per call. The constructor skips lines whose
 * first cell starts with '#', requires the next line to begin with the key column name, and maps
 * that line's other cells to FieldNames by column index. readLines rereads from the start, skips
 * through that header, and hands each data row to the handler as a name-to-value map.
 */
package com.evlarix.datatables.csvreader;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.datatables.containers.FieldName;
import com.evlarix.util.Either;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class CsvReader {

	private final String KEYCOLUMNKEY;

	private final Supplier<Optional<Reader>> inputSupplier;

	private final Map<Integer,FieldName> fieldNameByColumnIndex = new HashMap<>();

	private final int firstDataLineNumber;

	public CsvReader(Supplier<Optional<Reader>> inputSupplier,String keyColumnFieldName) throws IOException
	{
		this.KEYCOLUMNKEY = keyColumnFieldName;
		this.inputSupplier = inputSupplier;

		Reader reader = this.inputSupplier.get().orElse(null);
		if (reader == null) {
			throw new IOException("NULL Input Supplier provided to "+this.getClass().getSimpleName());
		}

		CSVReader csvReader = null;
		try {
			List<String[]> prefixLines = new ArrayList<>();

			csvReader = new CSVReader(reader,'\t');
			String [] line;
			int lineNumber = 0;
			while (null != (line = csvReader.readNext())) {
				++lineNumber;

				String s0 = line[0];

				if (s0.startsWith("#")) {
					prefixLines.add(line);
					continue;
				}

				if (KEYCOLUMNKEY.equals(s0)) {
					// This line contains the field names.
					for (int columnIndex=line.length; --columnIndex >= 0; ) {
						String value = line[columnIndex];
						// Cells equal to the key name, ignoring case, get no FieldName; in
						// readLines such a column is taken as the run name at index 0 and throws
						// at any other index.
						if (! KEYCOLUMNKEY.equalsIgnoreCase(value)) {
							FieldName newValue = new FieldName(value);
							// An equal name already mapped makes oldValue non-null and raises the
							// duplicate error; otherwise put returns null, because each index is
							// written once.
							FieldName oldValue = fieldNameByColumnIndex.containsValue(newValue)
									? newValue
									: fieldNameByColumnIndex.put(columnIndex, newValue);
							if (oldValue!=null) {
								throw new IOException(String.format("Duplicate FieldName in line#%d at column %d: '%s'",
									lineNumber,
									columnIndex,
									value));
							}
						}
					}
					break; // we have the FieldNames ...
				}
				throw new IOException("Unexpected content at line#"+lineNumber+": "+
						Arrays.asList(line).stream().collect(Collectors.joining(",")));
			}
			firstDataLineNumber = lineNumber + 1;
		}
		finally {
			if (csvReader != null) {
				try {
					csvReader.close();
				}
				catch (IOException ignore) {}
			}
			try {
				reader.close();
			}
			catch (IOException ignore) {}
		}
	}

	public Collection<FieldName> getFieldDataNames() {
		return Collections.unmodifiableCollection(fieldNameByColumnIndex.values());
	}

	/**
	 * Returns Left with the handler's message on its first error, else Right with the number of
	 * rows handed to the handler, including one that returned false.
	 */
	public Either<String,Integer> readLines(CsvReaderFileLineHandler handler) throws IOException {
		int linesVisited = 0;

		Reader reader = inputSupplier.get().orElse(null);
		if (reader == null) {
			throw new IOException("Bad Input supplier provided to SamplesFile");
		}

		CSVReader csvReader = null;
		try {
			csvReader = new CSVReader(reader,'\t');
			String [] line;
			int lineNumber = 0;
			while (null!=(line=csvReader.readNext())) {
				++lineNumber;
				if (lineNumber < firstDataLineNumber) {
					continue;
				}
				String dnarunname = null;

				Map<FieldName,String> fielddataValuesByName = new HashMap<>();
				// A row shorter than the header just omits the missing names; an extra column
				// beyond index 0 without a name throws IllegalStateException.
				for (int columnIndex = line.length; --columnIndex >= 0; ) {
					String value = line[columnIndex];
					FieldName fielddataName = fieldNameByColumnIndex.get(columnIndex);
					if (fielddataName != null) {
						fielddataValuesByName.put(fielddataName, value);
					}
					else if (columnIndex==0){
						dnarunname = value;
					}
					else {
						throw new IllegalStateException(String.format("Didn't find SampleName or fielddataName for column %d", columnIndex));
					}
				}
				++linesVisited; // we've visited at least 1 ...

				Either<String,Boolean> res = handler.processOneLine(
						lineNumber,
						dnarunname,
						fielddataValuesByName);

				if (res.isLeft()) {
					return Either.left(res.left());
				}
				if (! res.right()) {
					break; // early end
				}
			}
		}
		finally {
			if (csvReader != null) {
				try {
					csvReader.close();
				}
				catch (IOException ignore) {}
			}
			try {
				reader.close();
			}
			catch (IOException ignore) {}
		}
		return Either.right(linesVisited);
	}
}
