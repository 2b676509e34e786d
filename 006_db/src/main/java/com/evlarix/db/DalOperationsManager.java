package com.evlarix.db;

import java.util.List;
import java.util.Map;

/**
 * Knows the DAL commands used for the operations on each entity class, and the entity tag that
 * goes with each tag found in DAL responses.
 */
public interface DalOperationsManager {

	/**
	 * The keys of each EntityOps command map; only LIST and GET exist.
	 */
	public enum OpType {
		LIST,
		GET,
		;
	}

	/**
	 * Keys are table names found in DAL responses, values the entity tags.
	 */
	Map<String,String> getResponseToEntityTagMap();

	Map<String,EntityOps> getEntityOpsByClassName();

	/**
	 * @return the built-in entity class names that could not be loaded as annotated DartEntity classes
	 */
	List<String> getUnresolvedClassNames();
}
