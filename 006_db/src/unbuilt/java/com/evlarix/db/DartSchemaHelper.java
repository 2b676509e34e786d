package com.evlarix.db;

import com.evlarix.dalclient.CommandBuilder;
import com.evlarix.dalclient.DALClient;
import com.evlarix.dalclient.DalMissingParameterException;
import com.evlarix.dalclient.DalResponse;
import com.evlarix.dalclient.DalResponseException;
import com.evlarix.dalclient.DalResponseFormatException;
import com.evlarix.dalclient.DalResponseRecord;
import com.evlarix.dalclient.DalResponseRecordVisitor;
import com.evlarix.dalclient.PostBuilder;
import com.evlarix.kdsmart.db.entities.GeneralTypeClass;
import com.evlarix.kdsmart.db.entities.GeneralTypeStatus;
import com.evlarix.util.Check;
import com.evlarix.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;

/**
 * Provides common methods required when using <code>DartDB</code> schemas.
 * <p>Things like identifying records that can be <i>listed</i> and visiting
 * the entities returned by list queries for a specific {@link Class}.
 */
public class DartSchemaHelper {
	
	private static final String PROP_DEFAULT_N_PER_PAGE = "DEFAULT_N_PER_PAGE";

	public static final String DARTDB_HELPER_PROPERTIES_FILENAME = "dartdb-helper.properties";

	/**
	 * Reads DEFAULT_N_PER_PAGE from dartdb-helper.properties in user.home or, only if that file
	 * cannot be opened or loaded, from the classpath resource beside this class. A file that loads
	 * without the key yields 1000, not defaultValue; an unparsable value keeps defaultValue.
	 */
	private static int readFromProperties(Logger log, int defaultValue) {
		int result = defaultValue;
		
		Properties properties = new Properties();
		InputStream is = null;
		
		try {
			File file = new File(System.getProperty("user.home"),
								 DARTDB_HELPER_PROPERTIES_FILENAME);
			try {
				is = new FileInputStream(file);
				properties.load(is);
				String npp_s = properties.getProperty(PROP_DEFAULT_N_PER_PAGE, "1000");
				try {
					result = Integer.parseInt(npp_s);
				}
				catch (NumberFormatException ignore) {
					log.warning("Invalid value for "+ PROP_DEFAULT_N_PER_PAGE + ": " + npp_s);
				}
			}
			catch (IOException e1) {
				// The first stream is closed before is is reused for the resource, since the
				// finally block closes only the last stream assigned.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
					is = null;
				}
				
				// A missing home file is the normal case and is not warned about.
				if (! (e1 instanceof FileNotFoundException)) {
					log.warning(file.getPath() + ": " + e1.getMessage());
				}
					
				log.fine("Trying built-in resource");
				is = DartSchemaHelper.class.getResourceAsStream(DARTDB_HELPER_PROPERTIES_FILENAME);
				if (is == null) {
					log.fine("No built-in resource: "
							+ DartSchemaHelper.class.getName() + "/" + DARTDB_HELPER_PROPERTIES_FILENAME);
				}
				else {
					try {
						properties.load(is);
						String npp_s = properties.getProperty(PROP_DEFAULT_N_PER_PAGE, "1000");
						try {
							result = Integer.parseInt(npp_s);
						}
						catch (NumberFormatException ignore) {
							log.warning("Invalid value for " + PROP_DEFAULT_N_PER_PAGE + ": " + npp_s);
						}
					} catch (IOException e2) {
						log.warning(DartSchemaHelper.class.getName() + "/" + DARTDB_HELPER_PROPERTIES_FILENAME 
								+ ": " + e2.getMessage());
					}
				}
			}
			
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	public static final int DEFAULT_N_PER_PAGE;

	static {
		// Precedence: the system property DartSchemaHelper.DEFAULT_N_PER_PAGE, then the file in
		// user.home, then the built-in resource, then 1000. A system property that is present but
		// unparsable leaves 1000 and the files are not read.
		Logger log = Logger.getLogger(DartSchemaHelper.class.getName());

		int npp = 1000;

		String systemPropertyName = DartSchemaHelper.class.getSimpleName() + "." + PROP_DEFAULT_N_PER_PAGE;
		String npp_s = System.getProperty(systemPropertyName);
		if (npp_s != null) {
			try {
				npp = Integer.parseInt(npp_s);
			}
			catch (NumberFormatException ignore) {
				log.warning("Invalid value for "+ systemPropertyName + ": " + npp_s);
			}
		}
		else {
			npp = readFromProperties(log, npp);
		}

		DEFAULT_N_PER_PAGE = npp;
		
		log.info("DEFAULT_N_PER_PAGE=" + DEFAULT_N_PER_PAGE);
	}
	
	

	
	/**
	 * Create a list command for a <i>paged list</i> in a <i>generally safe</i> manner.
	 * <p><b>TODO:</b> Investigate safe-sort option... e.g. allow <b>_orderby</b>. 
	 * @param template
	 * @return
	 */
	public static String buildNperPage(String template )
	{
		return buildNperPage(template, DEFAULT_N_PER_PAGE, 1, null);
	}
	/**
	 * Create a list command for a <i>paged list</i>
	 * @param template
	 * @return
	 */
	public static String buildNperPage(String template, int nPerPage, int page)
	{
		return buildNperPage(template, nPerPage, page, null);
	}
	
	
	/**
	 * Example: template "list/trial/_nperpage/page/_num" with 50 per page and page 3 becomes
	 * "list/trial/50/page/3".
	 */
	public static String buildNperPage(String template, int nPerPage, int page, String filteringClause)
	{
		try {
			String cmd = new CommandBuilder(template)
							.setParameter("_nperpage", Integer.toString(nPerPage))
							.setParameter("_num", Integer.toString(page))
							.build();
			// The filter clause is appended as given, unencoded, after a '?'.
			return filteringClause == null ? cmd : (cmd + "?Filtering=" + filteringClause);
		}
		catch (DalMissingParameterException e) {
			// Both placeholders are set just above, so the checked exception is rethrown
			// unchecked.
			throw new RuntimeException(e); // should NOT happen
		}
	}

	public static String createListTypeCommand(GeneralTypeClass generalTypeClass, GeneralTypeStatus typeStatus)
	{
		try {
			String cmd = new CommandBuilder("list/type/_class/_status")
								.setParameter("_class", generalTypeClass.classValue)
								.setParameter("_status", typeStatus.statusValue)
								.build();
			return cmd;
		}
		catch (DalMissingParameterException e) {
			throw new RuntimeException(e);
		}
	}

	private DartSchema schema;
	private DalOperationsManagerImpl dalOperationsManager;
	
	/** Query length beyond which a POST is used instead of a GET. See {@link #setUsePostUrlLengthThreshold(int)} */
	private int usePostUrlLengthThreshold = 255;

	// Populated by the constructor for fields that reference the GeneralType table
	private Map<Class<? extends DartEntity>, Map<Field, GeneralTypeClass>> classToGeneralTypeClassValueByField 
		= new HashMap<Class<? extends DartEntity>, Map<Field,GeneralTypeClass>>();

	
	/**
	 * Maps the table name of each entity in the schema to its implementation class.
	 */
	private Map<String, Class<? extends DartEntity>> entityToImplementation 
		= new HashMap<String,Class<? extends DartEntity>>();
	
	
	/**
	 * Only interfaces the class declares directly are searched and the first match wins;
	 * superclass interfaces are not seen, and null is returned when none extends DartEntity.
	 */
	public static Class<? extends DartEntity> getDartEntityInterface(Class<?> clazz) {
		for (Class<?> iface : clazz.getInterfaces()) {
			if (DartEntity.class.isAssignableFrom(iface)) {
				return (Class<? extends DartEntity>) iface;
			}
		}
		return null;
	}
	
	public static class EntityBuilderCache {
		private Map<Class<?>, DartEntityBuilder<?>> classToEntityBuilder = new HashMap<>();
		private final DalOperationsManager dalOperationsManager;

		EntityBuilderCache(DalOperationsManager dalOperationsManager) {
			this.dalOperationsManager = dalOperationsManager;
		}

		/**
		 * Get the {@link DartEntityBuilder} for a specific DartEntity <i>Interface</i> class
		 * @param clazz
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public <V extends DartEntity> DartEntityBuilder<V> getDartEntityBuilder(Class<V> clazz)
		{
			DartEntityBuilder<?> result = classToEntityBuilder.get(clazz);
			if (result == null) {
				result = createDartEntityBuilder(clazz);
			}
			return (DartEntityBuilder<V>) result;
		}
		
		public void load(DartSchema ...schemas) {
			for (DartSchema schema : schemas) {
				for (Class<? extends DartEntity> clazz : schema.getImplementationClasses()) {
					createDartEntityBuilder(clazz);
				}
			}
		}

		@SuppressWarnings("unchecked")
		private DartEntityBuilder<?> createDartEntityBuilder(Class<? extends DartEntity> clazz)
		{
			// Both @KDDartEntity and @Table are required on the implementation subclass; without
			// either, no builder is created and constructing the helper fails.
			KDDartEntity kdde = DartEntityUtils.getDartEntityImplSubclass(clazz).getAnnotation(KDDartEntity.class);
			if (kdde == null) {
				throw new RuntimeException(DartSchemaHelper.class.getSimpleName() + ": Missing annotation "
						+ KDDartEntity.class.getSimpleName() + " for " + clazz.getName());
			}
			Table table = DartEntityUtils.getDartEntityImplSubclass(clazz).getAnnotation(Table.class);
			if (table == null) {
				throw new RuntimeException(DartSchemaHelper.class.getSimpleName() + ": Missing annotation "
						+ Table.class.getSimpleName() + " for " + clazz.getName());
			}
			
			DartEntityBuilder<?> ebi = new DartEntityBuilder<>(clazz, dalOperationsManager);
			classToEntityBuilder.put(clazz, ebi);
			// Registers the builder under both the implementation class and its DartEntity
			// interface, so either lookup hits the cache; a class with no such interface is stored
			// under the null key, which HashMap allows.
			classToEntityBuilder.put(getDartEntityInterface(clazz), ebi);
			return ebi;
		}
		
	}
	
	private final EntityBuilderCache entityBuilderCache;
	
	public DartSchemaHelper(DartSchema schema) {
		this.schema = schema;
		
		dalOperationsManager  = new DalOperationsManagerImpl();


		entityBuilderCache = new EntityBuilderCache(dalOperationsManager);
		
		// Every schema class gets a builder up front. If two classes share a table name the later
		// one wins here, whereas initialiseOperations keeps the first.
		for (Class<? extends DartEntity> clazz : schema.getImplementationClasses()) {
			String entityName = getDartEntityBuilder(clazz).table.name();
			entityToImplementation.put(entityName, clazz);

			analyzeForGeneralTypeClassValues(clazz);
		}
	}

	/**
	 * Loads the list operations supported by the server (via <code>list/operation</code>)
	 * and records them for the schema classes whose table names they reference.
	 * 
	 * @param client
	 */
	public void initialiseOperations(DALClient client)
	{
		String clientUrl = client.getBaseUrl();
		
		DalEntityOperations dalEntityOperations = new DalEntityOperations();
		
		Logger log = Logger.getLogger(getClass().getName());
		
		log.info("--- Start of operation load from " + clientUrl);

		Map<String,Class<?>> classByTableName = new HashMap<>();
		
		// @Table is read from the class itself; the first class seen for a table name is kept and
		// later ones are only logged.
		for (Class<?> clz : schema.getImplementationClasses()) {
			Table table = (Table) clz.getAnnotation(Table.class);
			if (table == null) {
				log.warning("No @Table for " + clz.getName());
			}
			else {
				String tableName = table.name();
				Class<?> found = classByTableName.get(tableName);
				if (found != null) {
					log.warning("Multiple entries found for tableName='" + tableName + "' "
								+ found.getName() + " AND "
								+ clz.getName());
				}
				else {
					classByTableName.put(tableName, clz);
				}
			}
		}
		
		
		try {
			DalResponse  response = client.performQuery("list/operation");
			// Single-element array so the anonymous visitor can increment it.
			final int[] count = { 0 };
			
			DalResponseRecordVisitor visitor = new DalResponseRecordVisitor() {

				Pattern simpleList = DalOperationsManagerImpl.createSimpleListPattern();
				Pattern pagedList = DalOperationsManagerImpl.createPagedListPattern();
				
				@Override
				public boolean visitResponseRecord(String resultTagName, DalResponseRecord record) {

					String cmd = (String) record.rowdata.get("REST");
					
					Matcher m = simpleList.matcher(cmd);
					if (m.matches()) {
						addListCommand(cmd, m.group(1), false);
					}
					else {
						m = pagedList.matcher(cmd);
						if (m.matches()) {
							addListCommand(cmd, m.group(1), true);
						}
					}
					return true;
				}



				// Stored commands are rebuilt as "list/<table>" or
				// "list/<table>/_nperpage/page/_num", not copied from the server text. A paged
				// command always replaces what is stored, so the last paged one seen wins; a
				// simple command never replaces one, so the first simple one is kept. The count
				// includes overrides, so it can exceed the number of classes.
				private void addListCommand(String cmd, String tableName, boolean newIsPaged) {
					String newListOp = (String)"list/"+tableName;
					if (newIsPaged) {
						newListOp = "list/"+tableName+"/_nperpage/page/_num";
					}
					Class<?> clz = classByTableName.get(tableName);
					if (clz == null) {
						log.warning("No schema class for tableName='" + tableName + "' for cmd=" + cmd);
					}
					else {
						String listop = dalEntityOperations.getOp(clz, DalOperationsManager.OpType.LIST);
						if (listop != null) {
							if (newIsPaged) {
								log.warning("Overriding " + clz.getName() + ":list=" + listop + " WITH " + newListOp);
								dalEntityOperations.putOperation(clz.getName(), DalOperationsManager.OpType.LIST, newListOp);
								count[0] += 1;
							}
							else {
								boolean currentIsPaged = pagedList.matcher(listop).matches();
								if (currentIsPaged) { 
									log.warning("Retaining first paged list command for " + clz.getName() + ": " + listop + " (ignoring " + newListOp + ")");
								}
								else {
									log.warning("Two non-paged commands found for " + clz.getName() + ": 1st=" + listop + "  2nd=" + newListOp);
								}
							}
						}
						else {
							dalEntityOperations.putOperation(clz.getName(), DalOperationsManager.OpType.LIST, newListOp);
							count[0] += 1;
						}
					}
				}
				
			};
			
			// Only records under the Operation tag are visited.
			response.visitResults(visitor, "Operation");
			log.info("Loaded a total of " + count[0] + " list operations from " + clientUrl);
			
			if (log.isLoggable(Level.FINE)) {
				for (EntityOps eops : dalEntityOperations.opsByClassName.values()) {
					for (DalOperationsManager.OpType opType : eops.commandByOpname.keySet()) {
						String cmd = eops.commandByOpname.get(opType);
						log.fine("    " + eops.className + ":" + opType + "=" + cmd);
					}
				}
			}

			log.info("--- End of operation load ---");
		}
		catch (DalResponseException e) {
			log.warning("Unable to do list/operation: " + e.getMessage());
		}
		catch (IOException e) {
			log.warning("Unable to do list/operation: " + e.getMessage());
		}
		

		// Reached even when the query failed, so an empty or partial set of operations is
		// installed.
		dalOperationsManager.setDalEntityOperations(dalEntityOperations);
	}
	
	public DalOperationsManager getDalOperationsManager() {
		return dalOperationsManager;
	}
	
	/**
	 * Get the {@link DartEntity} implementation class that corresponds to
	 * the given entityType
	 * 
	 * @param entityType
	 * @return the {@link DartEntity} implementation class or <code>null</code>
	 */
	public Class<? extends DartEntity> getImplementationClassForEntity(String entityType) {
		return entityToImplementation.get(entityType);
	}
	
	private void analyzeForGeneralTypeClassValues(Class<? extends DartEntity> clazz)
	{
		// Rebuilt for every class analysed; keys are "table.column" in lower case.
		Map<String,GeneralTypeClass> gtcByTableColumn = new HashMap<>();
		for (GeneralTypeClass gtc : GeneralTypeClass.values()) {
			gtcByTableColumn.put((gtc.tableName + "." + gtc.columnName).toLowerCase(), gtc);
		}
		
		DartEntityBuilder<?> ebi = getDartEntityBuilder(clazz);

		// Only fields the builder maps to columns are examined, and only joins whose table is
		// exactly "generaltype" with a join column referencing "TypeId".
		for (Field field : ebi.fieldToColumnName.keySet()) {
			JoinTable joinTable = field.getAnnotation(JoinTable.class);
			if (joinTable != null) {
				// Only joins to the generaltype table on TypeId are of interest
				if ("generaltype".equals(joinTable.name())) {
					for (JoinColumn joinColumn : joinTable.joinColumns()) {
						if ("TypeId".equals(joinColumn.referencedColumnName())) {
							addGeneralTypeClassEntry(clazz, gtcByTableColumn, ebi, field);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * True only for a field named typeId, in any case, declared on a class whose simple name is
	 * GeneralTypeFactor or whose table is generaltypefactor.
	 */
	private static boolean shouldIgnoreForGeneralTypeClassEntry(Field field) {
		if (! "typeId".equalsIgnoreCase(field.getName())) {
			return false;
		}
		Class<?> clazz = field.getDeclaringClass();
		if ("GeneralTypeFactor".equalsIgnoreCase(clazz.getSimpleName())) {
			return true;
		}
		Table table = clazz.getAnnotation(Table.class);
		if (table != null) {
			return "generaltypefactor".equals(table.name());
		}
		return false;
	}

	private void addGeneralTypeClassEntry(Class<? extends DartEntity> clazz,
			Map<String, GeneralTypeClass> gtcByTableColumn, DartEntityBuilder<?> ebi, Field field) {

		if (shouldIgnoreForGeneralTypeClassEntry(field)) {
			return;
		}

		// Deduce the column name 
		Column column = field.getAnnotation(Column.class);
		// Fields lacking @Column or a matching GeneralTypeClass are only reported on stderr and
		// left out, so a class with no matched fields gets no map and getGeneralTypeClassLookup
		// returns null.
		if (column == null) {
			System.err.println("%Warning: " + DartSchemaHelper.class.getSimpleName()
							 + ": Missing @Column annotation on field "
							 + clazz.getName() + "." + field.getName());
		}
		else {
			String columnName = column.name();

			// lookup the key
			String key = (ebi.table.name() + "." + columnName).toLowerCase();
			
			GeneralTypeClass gtc = gtcByTableColumn.get(key);
			if (gtc == null) {
				System.err.println("%Warning: " + DartSchemaHelper.class.getSimpleName()
						 + ": Missing GeneralTypeClass or incorrect type-guess (in SourceGen) for "
						 + clazz.getName() + "." + field.getName());
			}
			else {
				Map<Field, GeneralTypeClass> map = classToGeneralTypeClassValueByField.get(clazz);
				if (map == null) {
					map = new HashMap<Field, GeneralTypeClass>();
					classToGeneralTypeClassValueByField.put(clazz, map);
				}
				map.put(field, gtc);
			}
		}
	}
	
	/**
	 * @param clazz
	 * @return the map of fields to their GeneralTypeClass, or <code>null</code> if there are none
	 */
	public Map<Field, GeneralTypeClass> getGeneralTypeClassLookup(Class<? extends DartEntity> clazz) {
		return classToGeneralTypeClassValueByField.get(clazz);
	}
	
	
	public Map<Class<? extends DartEntity>, DartEntityBuilder<?>> getListable() {
		Map<Class<? extends DartEntity>, DartEntityBuilder<?>> result 
			= new HashMap<Class<? extends DartEntity>, DartEntityBuilder<?>>();

		for (Class<? extends DartEntity> clazz : schema.getImplementationClasses()) {
			DartEntityBuilder<?> ebi = getDartEntityBuilder(clazz);
			String[] listOps = ebi.kddDartEntity.listOps();
			if (listOps != null && listOps.length > 0) {
				result.put(clazz, ebi);
			}
		}
		return result;
	}
	
	
	
	
	public <T extends DartEntity> void visitDartEntities(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor) 
			throws DalResponseFormatException,DalResponseException,IOException 
	{
		visitDartEntities(client, clazz, visitor, (FilterSpecification<T>) null, null);
	}

	public <T extends DartEntity> void visitDartEntities(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor,
			Integer pageSize) 
			throws DalResponseFormatException,DalResponseException,IOException 
	{
		visitDartEntities(client, clazz, visitor, (FilterSpecification<T>) null, pageSize);
	}


	public <T extends DartEntity> void visitDartEntities(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor,
			FilterSpecification<T> filterSpec) 
			throws DalResponseFormatException,DalResponseException,IOException
	{
		visitDartEntities(client, clazz, visitor, filterSpec, null);
	}

	public <T extends DartEntity> void visitDartEntities(DALClient client,
														 Class<T> clazz,
														 DartEntityVisitor<T> visitor,
														 FilterSpecification<T> filterSpec,
														 Integer pageSize) 
			throws DalResponseFormatException,DalResponseException,IOException
	{
		// Resolution order: the operation loaded from the server, then the @KDDartEntity listOps.
		// A single listOp is used as is. Among several, a non-empty filter picks the first paged
		// one, and if there is none nothing is chosen and the method throws; without a filter the
		// first simple one is picked, else the first entry.
		String useListop = dalOperationsManager.getListOperation(clazz);
		if (useListop == null) {
			KDDartEntity kdDartEntity = DartEntityUtils.getDartEntityImplSubclass(clazz).getAnnotation(KDDartEntity.class);
			if (kdDartEntity == null) {
				throw new IllegalStateException("No " + KDDartEntity.class.getSimpleName() 
												+ " annotation found for " 
												+ clazz.getName());
			}
			String[] listOps = kdDartEntity.listOps();
			if (listOps != null && listOps.length > 0) {
				if (listOps.length != 1 ) {
					if (filterSpec != null && ! filterSpec.isEmpty()) {
						for (String op : listOps) {
							if (ListCommandType.PAGED_LIST == ListCommandType.getCmdType(op)) {
								useListop = op;
								break;
							}
						}
					}
					else {
						for (String op : listOps) {
							if (ListCommandType.SIMPLE_LIST == ListCommandType.getCmdType(op)) {
								useListop = op;
								break;
							}
						}
						if (useListop == null) {
							useListop = listOps[0];
						}
					}
				}
				else {
					useListop = listOps[0];
				}
			}
		}
		if (useListop == null) {
			throw new IllegalStateException("No list operation available for " + clazz.getName());
		}
		
		visitDartEntities(client, clazz, visitor, useListop, filterSpec, pageSize);
	}
	
	
	
	
	public <T extends DartEntity> void visitDartEntities(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor, String listOperation) 
			throws DalResponseException,IOException
	{
		visitDartEntities(client, clazz, visitor, listOperation, null, null);
	}
	
	public <T extends DartEntity> void visitDartEntities(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor, String listOperation,
			Integer pageSize) 
			throws DalResponseException,IOException
	{
		visitDartEntities(client, clazz, visitor, listOperation, null, pageSize);
	}

	public <T extends DartEntity> void visitDartEntities(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor, String listOperation,
			FilterSpecification<T> filterSpec) 
			throws DalResponseException,IOException
	{
		visitDartEntities(client, clazz, visitor, listOperation, filterSpec, null);
	}

	public <T extends DartEntity> void visitDartEntities(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor, String listOperation,
			FilterSpecification<T> filterSpec, Integer pageSize) 
			throws DalResponseException,IOException
	{
		if (listOperation != null && ! listOperation.isEmpty()) {
			ListCommandType cmdType = ListCommandType.getCmdType(listOperation);
			switch (cmdType) {
			case PAGED_LIST:
				// The return values of doPagedList and doSimpleList are discarded, so an aborted
				// visit ends with no signal to the caller.
				doPagedList(client, clazz, visitor, listOperation, filterSpec, pageSize);
				break;
				
			case SIMPLE_LIST:
				doSimpleList(client, clazz, visitor, listOperation, filterSpec);
				break;
				
			case TYPE_CLASS_LIST:
			{
				// Need to decode the parameters... class and status
				// see createListTypeCommand
				// TODO Implement
				throw new DalResponseException("Not yet implemented: " + cmdType + ": " + listOperation);
			}
			
			case NOT_LIST_COMMAND:
				throw new RuntimeException("Not a list command: " + listOperation);
			}
		}
		else {
			// A null or empty operation goes back to the resolving overload, which calls here
			// again with the operation it chose.
			visitDartEntities(client, clazz, visitor, filterSpec, pageSize);
		}
	}

	/**
	 * @param n &gt;= 0
	 */
	public void setUsePostUrlLengthThreshold(int n) {
		// 0 makes every paged list use POST.
		if (n < 0) {
			throw new IllegalArgumentException("must be >= 0");
		}
		usePostUrlLengthThreshold = n;
	}
	
	/**
	 * 
	 * @return &gt;= 0
	 */
	public int getUsePostUrlLengthThreshold() {
		return usePostUrlLengthThreshold;
	}

	/**
	 * @param client
	 * @param clazz
	 * @param visitor
	 * @param commandTemplate
	 * @param filterSpec
	 * @throws DalResponseException
	 * @throws IOException 
	 */
	private <T extends DartEntity> boolean doPagedList(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor,
			String commandTemplate, FilterSpecification<T> filterSpec, Integer pageSize) 
					throws DalResponseException, IOException 
	{

		/* TODO In many (possibly all) cases sorting is required in order to produce
		 * a result set that is consistent across multiple invocations with the same
		 * nperpage value. We could put the ORDER BY in the filterSpec which is SAFE
		 * but not optimal in terms of ability to use the right indexes leading to
		 * slow responses from the database. We probably need to know what indexes 
		 * are available for each command type OR have a "preferrable" ORDER BY in the
		 * rest command.
		 * For example list/exp/Year/Category/CategoryDescription would be better ordered
		 * by exp.Year,exp.Category,exp.CategoryDescription...
		 * We think we can be sure this will use the right index...
		 * At least before any filters are applied.
		 */
		int nPerPage = pageSize != null && pageSize.intValue() > 0 ? pageSize.intValue() : DEFAULT_N_PER_PAGE;
		// Pages are numbered from 1; a null or non-positive pageSize has already fallen back to
		// DEFAULT_N_PER_PAGE.
		int pageNumber = 1;
		
		// Even a "paged list" can be filtered
		String filteringClause = null;
		if (filterSpec != null && ! filterSpec.isEmpty()) {
			filteringClause = filterSpec.asFilteringClause();
		}
		
		String query = buildNperPage(commandTemplate, nPerPage, pageNumber, filteringClause);

		// The GET-or-POST choice is made once, from the length of the page-1 query, and kept for
		// every later page even if higher page numbers lengthen the query.
		if (query.length() < usePostUrlLengthThreshold) {
			// Use a GET
			DalResponse response = client.performQuery(query);
			if (interceptResponse != null) {
				interceptResponse.accept(new Pair<String,String>("GET", query), response);
			}
			// Page 1 is fetched first to learn the page count; a missing or non-numeric NumOfPages
			// makes Integer.parseInt throw NumberFormatException.
			String numOfPages = response.getRecordFieldValue("Pagination", "NumOfPages");
			int maxPageCount = Integer.parseInt(numOfPages);
			visitor.setMaxPageCount(maxPageCount);
			int baseRowIndex = 0;
			int rowCount = visitDartEntities(clazz, response, visitor, baseRowIndex);
			if (rowCount < 0) {
				return false;
			}
			// A false return from the visitor stops paging and the method reports false.
			if (!visitor.completedPageNumber(pageNumber)) {
				return false;
			}
			
			while (pageNumber < maxPageCount) {
				++pageNumber;
				query = buildNperPage(commandTemplate, nPerPage, pageNumber, filteringClause);
				response = client.performQuery(query);
				if (interceptResponse != null) {
					interceptResponse.accept(new Pair<String,String>("GET", query), response);
				}
				// Row indices run on across pages: the previous page's count is added before
				// visiting, so with 1000 rows per page the third page starts at index 2000.
				baseRowIndex += rowCount;
				rowCount = visitDartEntities(clazz, response, visitor, baseRowIndex);
				if (rowCount < 0) {
					return false;
				}
				if (!visitor.completedPageNumber(pageNumber)) {
					return false;
				}
			}
		}
		else {
			// Use a Post
			query = buildNperPage(commandTemplate, nPerPage, pageNumber, null);
			// The filter is left out of the URL and sent as the Filtering form parameter instead,
			// so the intercepted query carries no filter.
			PostBuilder postBuilder = client.preparePostQuery(query);
			if (!Check.isEmpty(filteringClause)) {
				postBuilder.addPostParameter("Filtering", filteringClause);
			}
			
			DalResponse response = postBuilder.executeQuery();
			if (interceptResponse != null) {
				interceptResponse.accept(new Pair<String,String>("POST", query), response);
			}
			
			String numOfPages = response.getRecordFieldValue("Pagination", "NumOfPages");
			int maxPageCount = Integer.parseInt(numOfPages);
			visitor.setMaxPageCount(maxPageCount);
			int baseRowIndex = 0;
			int rowCount = visitDartEntities(clazz, response, visitor, baseRowIndex);
			if (rowCount < 0) {
				return false;
			}
			if (!visitor.completedPageNumber(pageNumber)) {
				return false;
			}

			while (pageNumber < maxPageCount) {
				++pageNumber;
				
				query = buildNperPage(commandTemplate, nPerPage, pageNumber, null);
				postBuilder = client.preparePostQuery(query);
				if (filteringClause != null) {
					postBuilder.addPostParameter("Filtering", filteringClause);
				}
				response = postBuilder.executeQuery();
				if (interceptResponse != null) {
					interceptResponse.accept(new Pair<String,String>("POST", query), response);
				}
				
				baseRowIndex += rowCount;
				rowCount = visitDartEntities(clazz, response, visitor, baseRowIndex);
				if (rowCount < 0) {
					return false;
				}
				if (!visitor.completedPageNumber(pageNumber)) {
					return false;
				}
			}
		}
		return true;
	}

	private <T extends DartEntity> boolean doSimpleList(DALClient client, Class<T> clazz, DartEntityVisitor<T> visitor,
			String command,
			FilterSpecification<T> filterSpec) 
					throws DalResponseException, IOException 
	{
		StringBuilder sb = new StringBuilder(command);
		if (filterSpec != null) {
			// A '?' already present after the first character means the filter is joined with '&'.
			if (command.indexOf('?') > 0) {
				sb.append('&');
			}
			else {
				sb.append('?');
			}
			sb.append("Filtering=").append(filterSpec.asFilteringClause());
		}
		
		String query = sb.toString();
		boolean result;
		
		// A simple list is one page, so the visitor is told 1 page, and completedPageNumber(1) is
		// called even after an abort, its result ignored.
		visitor.setMaxPageCount(1);
		// This test differs from doPagedList: here POST is used only when the query is longer than
		// the threshold, while paged lists use GET only when it is shorter. With the default 255,
		// a 255-character simple query goes by GET but a 255-character paged query goes by POST.
		if (query.length() > usePostUrlLengthThreshold) {
			// Use a POST
			PostBuilder postBuilder = client.preparePostQuery(command);
			if (filterSpec != null) {
				postBuilder.addPostParameter("Filtering", filterSpec.asFilteringClause(false));
			}
			DalResponse response = postBuilder.executeQuery();
			if (interceptResponse != null) {
				interceptResponse.accept(new Pair<String,String>("POST", query), response);
			}
			result = visitDartEntities(clazz, response, visitor);
		}
		else {
			// Use a Get
			DalResponse response = client.performQuery(command);
			if (interceptResponse != null) {
				interceptResponse.accept(new Pair<String,String>("GET", query), response);
			}
			// Only the bare command goes to the server on this GET path; filterSpec is passed as
			// the entity predicate, so filtering is applied to each built entity here instead.
			result = visitDartEntities(clazz, response, visitor, filterSpec);
		}
		
		visitor.completedPageNumber(1);
		return result;
	}


	public <T extends DartEntity> void visitGeneralTypes(DALClient client, Class<T> generalTypeClass,
			GeneralTypeClass typeClass,
			GeneralTypeStatus typeStatus,
			DartEntityVisitor<T> visitor)
					throws DalResponseException, IOException 
	{
		// A single unpaged request; whether the visitor aborted is not returned.
		DalResponse response = client.performQuery(createListTypeCommand(typeClass, typeStatus));
		visitDartEntities(generalTypeClass, response, visitor);
	}

	/**
	 * Create a {@link DartEntityDalResponseVisitor} for the specific type.
	 * @param clazz
	 * @param visitor
	 * @return
	 */
	public <T extends DartEntity> DartEntityDalResponseVisitor<T> createDartEntityDalResponseVisitor(
			Class<T> clazz,
			DartEntityVisitor<T> visitor) 
	{
		return createDartEntityDalResponseVisitor(clazz, visitor, 0);
	}

	/**
	 * Create a {@link DartEntityDalResponseVisitor} for the specific type.
	 * <p>Note, that there are no Row Level Security constraints applied, unless those
	 * checks are performed in the {@code visitor} implementation.
	 * @param clazz
	 * @param visitor
	 * @param baseRowIndex a value &gt;= 0
	 * @return
	 */
	public <T extends DartEntity> DartEntityDalResponseVisitor<T> createDartEntityDalResponseVisitor(
			Class<T> clazz,
			DartEntityVisitor<T> visitor,
			int baseRowIndex) 
	{
		DartEntityBuilder<?> ebi = getDartEntityBuilder(clazz);
		DartEntityDalResponseVisitor<T> drv = new DartEntityDalResponseVisitor<T>(ebi, visitor, baseRowIndex);
		return drv;
	}

	/**
	 * Visit the <code>Rows</code> from the <code>Query</code> contained in the {@code response} 
	 * returning entities built using DartEntityBuilders for the {@code clazz} class.
	 * <p>No Row Level Security constraints are applied, unless those
	 * checks are performed in the {@code visitor} implementation.
	 * 
	 * @param clazz the {@link DartEntity} implementation class
	 * @param response
	 * @param visitor
	 * @return <code>false</code> if the {@code visitor} requested an abort of the visit
	 * @throws DalResponseFormatException 
	 * @throws DalResponseException 
	 */
	public <T extends DartEntity> boolean visitDartEntities(Class<T> clazz,
														 DalResponse response,
														 DartEntityVisitor<T> visitor
														 ) 
				throws DalResponseFormatException, DalResponseException {
		return visitDartEntities(clazz, response, visitor, 0, null) >= 0;
	}
	
	
	public <T extends DartEntity> boolean visitDartEntities( Class<T> clazz,
															 DalResponse response,
															 DartEntityVisitor<T> visitor,
															 // Can be used to do both Read And/Or Row Level Security
															 Predicate<T> entityPredicate) 
				throws DalResponseFormatException, DalResponseException {
		return visitDartEntities(clazz, response, visitor, 0, entityPredicate) >= 0;
	}
	
	/**
	 * Visit the <code>Rows</code> from the <code>Query</code> contained in the {@code response} 
	 * returning entities built using DartEntityBuilders for the {@code clazz} class.
	 * <p>No Row Level Security constraints are applied, unless those
	 * checks are performed in the {@code visitor} implementation.
	 * 
	 * @param clazz the {@link DartEntity} implementation class
	 * @param response
	 * @param visitor
	 * @param baseRowIndex the value &gt;= 0 which will be accessible from the
	 * visitor after calling {@link DartEntityDalResponseVisitor#getRowIndex()}
	 * @return the number of rows in the query or -1 if the {@code visitor} requested an abort of the visit
	 * @throws DalResponseFormatException 
	 * @throws DalResponseException 
	 */
	public <T extends DartEntity> int visitDartEntities(Class<T> clazz,
														 DalResponse response,
														 DartEntityVisitor<T> visitor,
														 int baseRowIndex
														 ) 
				throws DalResponseFormatException, DalResponseException {
		return visitDartEntities(clazz, response, visitor, baseRowIndex, null);
	}

	/**
	 * Visit the <code>Rows</code> from the <code>Query</code> contained in the {@code response} 
	 * returning entities built using DartEntityBuilders for the {@code clazz} class.
	 * <p>No Row Level Security constraints are applied, unless those
	 * checks are performed in the {@code visitor} implementation.
	 * 
	 * @param clazz the {@link DartEntity} implementation class
	 * @param response
	 * @param visitor
	 * @param baseRowIndex the value &gt;= 0 which will be accessible from the
	 * visitor after calling {@link DartEntityDalResponseVisitor#getRowIndex()}
	 * @param entityPredicate optional, can be used to do both Read and/or Row Level Security
	 * @return the number of rows in the query or -1 if the {@code visitor} requested an abort of the visit
	 * @throws DalResponseFormatException 
	 * @throws DalResponseException 
	 */
	public <T extends DartEntity> int visitDartEntities(Class<T> clazz,
														 DalResponse response,
														 DartEntityVisitor<T> visitor,
														 int baseRowIndex,
														 // Can be used to do both Read And/Or Row Level Security
														 Predicate<T> entityPredicate
														 ) 
				throws DalResponseFormatException, DalResponseException {

		DartEntityDalResponseVisitor<T> drv = createDartEntityDalResponseVisitor(clazz, visitor, baseRowIndex);
		drv.setEntityFilter(entityPredicate);
		// -1 signals an abort; otherwise the row count is returned, which the boolean overloads
		// turn into true when it is >= 0.
		if (! response.visitResults(drv)) {
			return -1;
		}
		return drv.getRowCount();
	}

	/**
	 * Get the {@link DartEntityBuilder} for a specific DartEntity <i>Interface</i> class
	 * @param clazz
	 * @return
	 */
	public <T extends DartEntity> DartEntityBuilder<T> getDartEntityBuilder(Class<T> clazz)
	{
		return entityBuilderCache.getDartEntityBuilder(clazz);
	}

	/** Optional callback given the HTTP method and query along with each list response. */
	public BiConsumer<Pair<String,String>,DalResponse> interceptResponse = null;
}
