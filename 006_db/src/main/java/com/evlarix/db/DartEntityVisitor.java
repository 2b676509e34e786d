package com.evlarix.db;

import com.evlarix.dalclient.DalResponseRecord;

import java.util.List;
import java.util.Map;

/**
 * Receives entities built from DAL response rows. Implementors supply only the two-argument
 * visitDartEntity, since the three-argument form drops the record and delegates to it. The boolean
 * hooks default to true and setMaxPageCount does nothing.
 */
@FunctionalInterface
public interface DartEntityVisitor<T extends DartEntity> {
	
	public default boolean visitDartEntity(T e, Map<String,String> unusedData, DalResponseRecord record) {
		return visitDartEntity(e, unusedData);
	}
	
	public boolean visitDartEntity(T e, Map<String,String> unusedData);

	public default boolean handleConversionProblems(int rowIndex, String resultTagName, List<ValueConversionProblem> problems) {
		return true;
	}

	public default void setMaxPageCount(int pageCount) {
	}
	
	public default boolean completedPageNumber(int pageNumber) {
		return true;
	}
}
