/*
 * Turns each DAL response record into an entity and passes it to a DartEntityVisitor. For each
 * record the row counter advances first. The tag check, the optional row-data filter, the build
 * with its conversion problems and the optional entity filter can each end the record early. Only
 * a record that passes all of them reaches visitDartEntity, whose result is returned.
 */
package com.evlarix.db;

import com.evlarix.dalclient.DalResponseRecord;
import com.evlarix.dalclient.DalResponseRecordVisitor;

import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DartEntityDalResponseVisitor<T extends DartEntity>
		implements DalResponseRecordVisitor
{
	/**
	 * Starts at -1 so the first record gets index 0, and getRowCount counts every record seen,
	 * skipped ones included.
	 */
	private int rowIndex = -1;
	private DartEntityBuilder<?> ebi;
	private Map<Class<?>, DateFormat> dateFormats = new HashMap<Class<?>,DateFormat>();
	private DartEntityVisitor<T> visitor;
	/**
	 * Offset added to the local row index when conversion problems are reported.
	 */
	private int baseRowIndex;
	private Predicate<Map<String,String>> rowdataFilter;
	private Predicate<T> entityFilter;
	
	public DartEntityDalResponseVisitor(DartEntityBuilder<?> ebi, DartEntityVisitor<T> visitor, int baseRowIndex) {
		this.ebi = ebi;
		this.visitor = visitor;
		this.baseRowIndex = baseRowIndex;
		
		dateFormats.put(java.util.Date.class, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		dateFormats.put(java.sql.Date.class, new SimpleDateFormat("yyyy-MM-dd"));
		dateFormats.put(Time.class, new SimpleDateFormat("HH:mm:ss"));
		dateFormats.put(java.sql.Timestamp.class, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
	}
	
	public void setEntityFilter(Predicate<T> filter) {
		this.entityFilter = filter;
	}
	
	public void setRowdataFilter(Predicate<Map<String,String>> filter) {
		this.rowdataFilter = filter;
	}
	
	public int getRowCount() {
		return rowIndex + 1;
	}
	
	@Override
	public boolean visitResponseRecord(String resultTagName, DalResponseRecord record) {
		++rowIndex;
		
		String entityTagName = ebi.kddDartEntity.dalTagName();
		
		if (! ebi.isCompatibleWithEntityTagName(resultTagName)) {
			System.err.println("%got tag=" + resultTagName
					+ " looking for " + entityTagName);
			return true;
		}
			
		Map<String,String> data = record.rowdata;
		if (rowdataFilter!=null) {
			if (!rowdataFilter.test(data)) {
				return true;
			}
		}
		
		List<ValueConversionProblem> problems = new ArrayList<>();
		Map<String,String> unusedData = new HashMap<>();

		T t = (T) ebi.build(data, unusedData, problems);

		// A row with any conversion problem is never visited, and the visitor's problem handler
		// decides the return value instead.
		if (! problems.isEmpty()) {
			return visitor.handleConversionProblems(baseRowIndex + rowIndex, resultTagName, problems);
		}
		
		if (entityFilter!=null) {
			if (!entityFilter.test(t)) {
				return true;
			}
		}
		return visitor.visitDartEntity(t, unusedData, record);
	}


}
