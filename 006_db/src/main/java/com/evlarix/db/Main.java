/*
 * Command-line entry point that prints the GeneralTypeClass entries sorted by class value. With -v
 * it also builds a DalOperationsManagerImpl and prints its response-to-entity tag map, the
 * operation overrides for each entity class, and any unresolved class names with a suggested java
 * command line.
 */
package com.evlarix.db;

import com.evlarix.kdsmart.db.entities.GeneralTypeClass;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Main {

	public static final String VERSION = "1.6.20";

	public static void main(String[] args) {
		boolean verbose = false;
		// -v may appear anywhere in args; other arguments are ignored.
		for (String arg : args) {
			if ("-v".equals(arg)) { //$NON-NLS-1$
				verbose = true;
				break;
			}
		}

		System.out.println("KDDart helper version "+VERSION);
		System.out.println("==== GeneralTypeClass definitions ===="); //$NON-NLS-1$

		// values() returns a fresh array, and Arrays.asList is a fixed-size view over it, so
		// sorting it in place is allowed.
		List<GeneralTypeClass> list = Arrays.asList(GeneralTypeClass.values());
		Collections.sort(list, new Comparator<GeneralTypeClass>() {
			@Override
			public int compare(GeneralTypeClass o1, GeneralTypeClass o2) {
				return o1.classValue.compareTo(o2.classValue);
			}});

		for (GeneralTypeClass gtc : list) {
			// %-20s pads the class value on the right to 20 characters so the table.column parts
			// line up.
			System.out.println(String.format(
					"%-20s %s.%s", //$NON-NLS-1$
					gtc.classValue,
					gtc.tableName,
					gtc.columnName));
		}
		System.out.println("--- End of GeneralTypeClass definitions ---"); //$NON-NLS-1$
		if (verbose) {

			System.out.println();
			DalOperationsManagerImpl operationsManager = new DalOperationsManagerImpl();

			Map<String,String> responseToEntityTagMap = operationsManager.getResponseToEntityTagMap();
			System.out.println("==== Response/Entity Tags ===="); //$NON-NLS-1$
			for (String rtag : responseToEntityTagMap.keySet()) {
				System.out.println("\t" + rtag + ": => " + responseToEntityTagMap.get(rtag)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			System.out.println();
			System.out.println("==== Entity Operation Overrides ===="); //$NON-NLS-1$
			Map<String,EntityOps> entityOps = operationsManager.getEntityOpsByClassName();
			for (String className : entityOps.keySet()) {
				EntityOps eops = entityOps.get(className);
				System.out.println(className);
				for (DalOperationsManager.OpType opname : eops.commandByOpname.keySet()) {
					System.out.println("\t" + opname + " : " + eops.commandByOpname.get(opname)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			List<String> missing = operationsManager.getUnresolvedClassNames();
			if (!missing.isEmpty()) {
				System.out.println("------------------------------"); //$NON-NLS-1$
				// The ':'-separated jar list is split and rejoined with the platform path
				// separator, so on Windows it is joined with ';'.
				String classPath = Arrays.asList((
						"kdx_kddart_schbase.jar"
						+":kdx_kddart_schema.jar"
						).split(":")).stream().collect(Collectors.joining(File.pathSeparator));

				System.out.println(String.format(
						"!!! %s unresolved class names.\n Try using: java -cp %s %s -v", //$NON-NLS-1$
							missing.size(),
							classPath,
							Main.class.getName()));
				for (String m : missing) {
					System.out.println("!!!\t" + m); //$NON-NLS-1$
				}
			}
			System.out.println("------------------------------"); //$NON-NLS-1$
			System.out.println();
		}
		else {
			System.out.println("Use -v option to see other details");
		}
	}
}
