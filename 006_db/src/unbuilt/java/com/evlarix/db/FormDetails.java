/*
 * Collects the @Column fields of an entity class in declaration-map order, along with their
 * JoinTable annotations, and prints a form description. The constructor requires a @Table
 * annotation. Excluded columns are left out of printOn, and columns marked with addHidden print
 * with an " H" flag. For a joined column, printOn looks up the joined entity's implementation
 * class and builder through DartSchemaHelper and prints its list ops. When the lookup fails it
 * prints the raw join.
 */
package com.evlarix.db;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;

public class FormDetails<T extends DartEntity> {

	private final DartSchemaHelper dartSchemaHelper;
	private final Class<T> entityClass;
	private final String kddartTableName;

	/**
	 * A LinkedHashMap, so printOn lists columns in the order they were found.
	 */
	private Map<String,Field> fieldByColumnName = new LinkedHashMap<>();
	private Map<String,JoinTable> joinTableByColumnName = new HashMap<>();
	private Set<String> excludeColumnNames = new HashSet<>();
	private Set<String> hiddenColumnNames = new HashSet<>();

	public FormDetails(DartSchemaHelper dsh, Class<T> implClass, String...exclude) {
		this.dartSchemaHelper = dsh;
		this.entityClass = implClass;

		Table table = entityClass.getAnnotation(Table.class);
		if (null == table) {
			throw new IllegalArgumentException(implClass.getName()
					+ " is missing the @" + Table.class.getSimpleName() + " annotation");
		}
		this.kddartTableName = table.name();

		if (null != exclude) {
			for (String e : exclude) {
				excludeColumnNames.add(e);
			}
		}

		// Starts with every exclude name and loses each one found as a column, so the leftovers
		// name no column; they are reported on stderr and do not throw.
		Set<String> check = new HashSet<>(excludeColumnNames);

		for (Field f : entityClass.getDeclaredFields()) {
			if (! Modifier.isStatic(f.getModifiers())) {

				Column c = f.getAnnotation(Column.class);
				if (null != c) {
					check.remove(c.name()); // Ensure "check" is leaner

					f.setAccessible(true);
					fieldByColumnName.put(c.name(), f);

					JoinTable joinTable = f.getAnnotation(JoinTable.class);
					if (null != joinTable) {
						joinTableByColumnName.put(c.name(), joinTable);
					}
				}
			}
		}
		if (! check.isEmpty()) {
			System.err.println("Unknown 'exclude' column names for "+entityClass.getName()+":");
			for (String s : check) {
				System.err.println("\t"+s);
			}
		}
	}

	public String getKddartTableName() { return kddartTableName; }

	public void addHidden(String cname) {
		// Only known columns can be hidden; an excluded column can still be marked but is never
		// printed.
		if (! fieldByColumnName.containsKey(cname)) {
			throw new IllegalArgumentException("Unknown column '"+cname
					+"' for "+entityClass.getName());
		}
		hiddenColumnNames.add(cname);
	}

	public void printOn(PrintStream ps) {
		for (String cname : fieldByColumnName.keySet()) {
			if (excludeColumnNames.contains(cname)) continue; // Don't even show it!
			Field field = fieldByColumnName.get(cname);

			String hidden = hiddenColumnNames.contains(cname) ? " H" : "";
			ps.println(cname+hidden+"\t"+field.getType());

			JoinTable joinTable = joinTableByColumnName.get(cname);
			if (null != joinTable) {
				// Only the first join column is printed.
				JoinColumn jc = joinTable.joinColumns()[0];
				Class<? extends DartEntity> joinEntityClass = dartSchemaHelper.getImplementationClassForEntity(joinTable.name());
				if (null == joinEntityClass) {
					ps.println("   JOIN " + joinTable.name() + " ON " + jc.name());
					continue;
				}

				DartEntityBuilder<?> ebi = dartSchemaHelper.getDartEntityBuilder(joinEntityClass);
				if (null == ebi) {
					ps.println("    ? no EBI");
					continue;
				}
				// The cast to Object[] spreads the array as varargs instead of passing it as one
				// element.
				ps.println("    listops="+join(",", (Object[]) ebi.kddDartEntity.listOps())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * A null parts array gives ""; a null element leaves an empty slot, e.g. join(",", "a", null,
	 * "b") gives "a,,b".
	 */
	public static String join(String delim, Object... parts) {
		StringBuilder sb = new StringBuilder();
		if (null != parts) {
			String d = ""; //$NON-NLS-1$
			for (Object p : parts) {
				sb.append(d);
				if (null != p) {
					sb.append(p);
				}
				d = delim;
			}
		}
		return sb.toString();
	}

}
