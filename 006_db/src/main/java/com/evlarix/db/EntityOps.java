package com.evlarix.db;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Information about the operations that are supported for an Entity
 * or Entities.
 *
 */
public class EntityOps {

	public final String className;
		
	/**
	 * The DAL command used for the OpType
	 */
	public final Map<DalOperationsManager.OpType,String> commandByOpname = new LinkedHashMap<>();

	public EntityOps(String className) {
		this.className = className;
	}
}
