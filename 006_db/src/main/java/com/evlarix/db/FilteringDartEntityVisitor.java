/*
 * Wraps another DartEntityVisitor and forwards each visited entity only when the NamedPredicate
 * accepts it. Both visit overloads test before delegating, and conversion problem reports are
 * always passed to the wrapped visitor.
 */
package com.evlarix.db;

import com.evlarix.dalclient.DalResponseRecord;

import java.util.List;
import java.util.Map;

public class FilteringDartEntityVisitor<T extends DartEntity> implements DartEntityVisitor<T> {

	private NamedPredicate<T> filterClause;
	private DartEntityVisitor<T> wrapped;

	public FilteringDartEntityVisitor(NamedPredicate<T> filterClause, DartEntityVisitor<T> wrapped) {
		this.filterClause = filterClause;
		this.wrapped = wrapped;
	}

	@Override
	public boolean visitDartEntity(T entity,
			Map<String, String> unusedData,
			DalResponseRecord record)
	{
		if (! filterClause.test(entity)) {
			return true; // rejected by the filter: not passed to the wrapped visitor
		}

		return wrapped.visitDartEntity(entity, unusedData, record);
	}

	@Override
	public boolean visitDartEntity(T entity, Map<String, String> unusedData) {
		if (! filterClause.test(entity)) {
			return true; // rejected by the filter: not passed to the wrapped visitor
		}

		return wrapped.visitDartEntity(entity, unusedData);
	}

	/**
	 * There is no entity here to test, so the filter does not apply.
	 */
	@Override
	public boolean handleConversionProblems(int rowIndex, String resultTagName, List<ValueConversionProblem> problems) {
		return wrapped.handleConversionProblems(rowIndex, resultTagName, problems);
	}

}
