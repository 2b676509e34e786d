/*
 * Called for each data line with its tokens; a left value reports an error, and a right false
 * stops reading.
 */
package com.evlarix.datatables.csvreader;

import com.evlarix.datatables.containers.FieldName;
import com.evlarix.datatables.util.Either;

import java.util.Map;

public interface CsvReaderFileLineHandler {
	
	Either<String,Boolean> processOneLine(int lineNumber,
			String samplename1Col,  
			Map<FieldName,String> fielddataValuesByName); 
}
