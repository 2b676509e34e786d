package com.evlarix.datatables.csvreader;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.datatables.containers.FieldName;
import com.evlarix.datatables.util.Either;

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

/**
 * Reads the tab-delimited input twice, once in the constructor for the header and once per
 * readLines call, so the supplier must yield a fresh reader every time.
 */
public class CsvReader {

	private final int firstDataLineNumber;
	/**
	 * Holds every header column except those matching the key heading (case-insensitive), so
	 * column 0 is normally absent.
	 */
	private final Map<Integer,FieldName> fieldNameByColumnIndex = new HashMap<>();
	private final Supplier<Optional<Reader>> inputSupplier;
	private final String KEYCOLUMNKEY;
	
	/**
	 * Reads the tab-delimited header line (skipping leading '#' lines) to find the field names by column.
	 * 
	 * @param inputSupplier provides a fresh reader for the content each time it is called
	 * @param keyColumnFieldName the heading expected in the first column of the header line
	 */
	public CsvReader(Supplier<Optional<Reader>> inputSupplier, String keyColumnFieldName) 
			throws IOException {
		this.KEYCOLUMNKEY = keyColumnFieldName;
		this.inputSupplier = inputSupplier;
		Reader reader = inputSupplier.get().orElse(null);
		if (reader == null) {
			throw new IOException("NULL Input Supplier provided to "+getClass().getSimpleName());
		}
		
		CSVReader csvReader = null;
		
		try {
			List<String[]> prefixLines = new ArrayList<>();
			
			csvReader = new CSVReader(reader, '\t');
			String [] line;
			
			int lineNumber = 0;
			while (null != (line = csvReader.readNext())) {
				++lineNumber;
				
				// Only lines before the header are checked for '#'; once the header is found the
				// loop stops, so later '#' lines are treated as data.
				if (line[0].startsWith("#")) {
					prefixLines.add(line);
					continue;
				}
				
				// The first non-'#' line must start with the key heading exactly, even though the
				// later per-column check ignores case.
				if ( ! KEYCOLUMNKEY.equals(line[0])) {
					throw new IOException("Unexpected content at line#"+lineNumber+": "+
							        Arrays.asList(line).stream().collect(Collectors.joining(",")));
				}
				
				// A heading name already given to another column is refused.
				for (int columnIndex = line.length; --columnIndex >= 0; ) {
					String field = line[columnIndex];
					if ( ! KEYCOLUMNKEY.equalsIgnoreCase(field)) {
						FieldName newValue = new FieldName(field);
						FieldName oldValue = fieldNameByColumnIndex.containsValue(newValue)
								? newValue
								: fieldNameByColumnIndex.put(columnIndex, newValue);
						if (oldValue != null) {
							throw new IOException(String.format("Duplicate FieldName in line#%d at column %d: '%s'",
									lineNumber, columnIndex, field));
						}
					}
				}
				// Only one header line is read; if EOF comes first, firstDataLineNumber is one
				// past the last line and readLines visits nothing.
				break;
			}
			
			// Start visiting the line AFTER this one.
			firstDataLineNumber = lineNumber+1;
			
		} finally {
			// Both the wrapper and the underlying reader are closed, and close failures are
			// swallowed so they cannot mask an earlier exception.
			if (csvReader != null) {
				try {
					csvReader.close();
				} catch (IOException ignore) {
					
				}
			}
			try {
				reader.close();
			} catch (IOException ignore) {
				
			}
		}
	}
	
	
	/**
	 * Get the {@link FieldName}s for which values occur in this file.
	 * @return
	 */
	public Collection<FieldName> getFieldDataNames() {
    	// A read-only view backed by the map; its order follows HashMap iteration, not column
    	// order.
    	return Collections.unmodifiableCollection(fieldNameByColumnIndex.values());
    }
	
	/**
	 * Process each line from {@link #firstDataLineNumber} until handler returns a false OR error OR EOF.
	 * @param handler
	 * 
	 * @return Either an error message OR number of data lines visited  
	 * @throws IOException if the input supplier does not provide a reader.
	 */
	public Either<String,Integer> readLines(CsvReaderFileLineHandler handler) 
			throws IOException {
		int linesVisited = 0;
		// Opens a new reader from the supplier and skips by line count up to the header, so the
		// content must match what the constructor saw.
		Reader reader = inputSupplier.get().orElse(null);
		if (reader == null) {
			throw new IOException("Bad Input supplier provided to SamplesFile");
		}
		
		CSVReader csvReader = null;
		
		try {
			
			csvReader = new CSVReader(reader, '\t');
			String [] line;
			
			int lineNumber = 0;
			while (null != (line = csvReader.readNext())) {
				++lineNumber;
				
				// Lines are counted as parsed records, matching the constructor's count, so
				// skipping the header and prefix lines relies on both counting the same way.
				if (lineNumber < firstDataLineNumber) {
					continue;
				}
				
				String dnarunname = null;
				Map<FieldName,String> fielddataValuesByName = new HashMap<>();
				
				// Columns are walked from last to first; a row with more columns than the header
				// throws IllegalStateException, while a shorter row just leaves names out of the
				// map.
				for (int columnIndex = line.length; --columnIndex >= 0; ) {
					String field = line[columnIndex];
					
					FieldName fielddataName = fieldNameByColumnIndex.get(columnIndex);
					if (fielddataName != null) {
						fielddataValuesByName.put(fielddataName, field);
					}
					else if (columnIndex == 0) {
						dnarunname = field;
					}
					else {
						throw new IllegalStateException(String.format(
								"Didn't find SampleName or fielddataName for column %d", columnIndex)); 
					}
				}
				
				// A line is counted before the handler runs, so the total includes the line on
				// which the handler stopped.
				++linesVisited;
				Either<String,Boolean> either = handler.processOneLine(lineNumber, 
						dnarunname, fielddataValuesByName);
				// A handler error ends reading at once and replaces the count with that message.
				if (either.isLeft()) {
					return Either.left(either.left());
				}
				if ( ! either.right()) {
					break;
				}
			}
		} finally {
			if (csvReader != null) {
				try {
					csvReader.close();
				} catch (IOException ignore) {
					
				}
			}
			try {
				reader.close();
			} catch (IOException ignore) {
				
			}
		}
		
		return Either.right(linesVisited);
	}
}
