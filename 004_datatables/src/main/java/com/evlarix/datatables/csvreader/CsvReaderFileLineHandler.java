package com.evlarix.datatables.csvreader;

import com.evlarix.datatables.containers.FieldName;
import com.evlarix.util.Either;

import java.util.Map;

/**
 * Called once per data line by CsvReader.readLines.
 */
public interface CsvReaderFileLineHandler {

	/**
	 * Lines typically start from 1 just like Excel does.
	 * @param lineNumber
	 * @param dnarunname
	 * @param fielddataValuesByName
	 * @return Either String (error msg) right=True to continue processing lines
	 * @return Either String (error msg) right=False to quit processing lines
	 */
	Either<String,Boolean> processOneLine(int lineNumber,
			String dnarunname,
			Map<FieldName, String> fielddataValuesByName);

}
