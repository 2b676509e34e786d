package com.evlarix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Table;

/**
 * Loads the entity classes that have DAL operations by name, so that they come from the schema jars
 * on the classpath, and reads their {@link KDDartEntity} and {@link Table} annotations: the table
 * name found in DAL responses maps to the entity's tag, and the first list and get command become
 * the class's operations.
 */
public class DalOperationsManagerImpl implements DalOperationsManager {

	/**
	 * Loaded by name, so a schema jar missing from the classpath only puts its classes in
	 * unresolvedClassNames.
	 */
	private static final String[] ENTITY_CLASS_NAMES = {
		"com.evlarix.daldb.core.GenotypeTrait",
		"com.evlarix.daldb.core.Genpedigree",
		"com.evlarix.daldb.core.Genus",
		"com.evlarix.daldb.core.Item",
		"com.evlarix.daldb.core.ItemGroup",
		"com.evlarix.daldb.core.Trial",
		"com.evlarix.daldb.core.TrialDimension",
		"com.evlarix.daldb.core.TrialEvent",
		"com.evlarix.daldb.core.TrialGroup",
		"com.evlarix.daldb.core.Workflow",
		"com.evlarix.daldb.core.WorkflowDef",
		"com.evlarix.daldb.gis.Layer",
		"com.evlarix.daldb.gis.LayerAttrib",
		"com.evlarix.daldb.marker.AnalysisGroup",
		"com.evlarix.daldb.marker.Extract",
		"com.evlarix.daldb.marker.MarkerMap",
		"com.evlarix.daldb.marker.Plate",
	};

	/**
	 * TreeMaps, so listings iterate in sorted key order.
	 */
	private final Map<String,String> responseToEntityTagMap = new TreeMap<>();
	private final Map<String,EntityOps> entityOpsByClassName = new TreeMap<>();
	private final List<String> unresolvedClassNames = new ArrayList<>();

	public DalOperationsManagerImpl() {
		for (String className : ENTITY_CLASS_NAMES) {
			Class<?> clazz;
			try {
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException | LinkageError e) {
				unresolvedClassNames.add(className);
				continue;
			}
			KDDartEntity kdde = clazz.getAnnotation(KDDartEntity.class);
			Table table = clazz.getAnnotation(Table.class);
			// A class needs both annotations and must be a DartEntity, or it counts as unresolved.
			if (kdde == null || table == null || ! DartEntity.class.isAssignableFrom(clazz)) {
				unresolvedClassNames.add(className);
				continue;
			}
			// A later class with the same table name replaces the earlier tag.
			responseToEntityTagMap.put(table.name(), kdde.dalTagName());

			EntityOps eops = new EntityOps(className);
			// Only the first command listed is used; an empty array leaves that operation absent.
			if (kdde.listOps().length > 0) {
				eops.commandByOpname.put(OpType.LIST, kdde.listOps()[0]);
			}
			if (kdde.getOps().length > 0) {
				eops.commandByOpname.put(OpType.GET, kdde.getOps()[0]);
			}
			entityOpsByClassName.put(className, eops);
		}
	}

	/**
	 * The live map is returned, not a copy.
	 */
	@Override
	public Map<String,String> getResponseToEntityTagMap() {
		return responseToEntityTagMap;
	}

	@Override
	public Map<String,EntityOps> getEntityOpsByClassName() {
		return entityOpsByClassName;
	}

	@Override
	public List<String> getUnresolvedClassNames() {
		return unresolvedClassNames;
	}
}
