/*
 * Command-line entry that prints the schema base version string after scanning the arguments for
 * -v.
 */
package com.evlarix.db;

public class MainSchemaBase {

	static public final String VERSION = "1.2";

    public static void main(String[] args) {
		boolean verbose = false;

		for (String arg : args) {
			if ("-v".equals(arg)) {
				verbose = true;
				break;
			}
		}
		
		System.out.println("KDDart Schema Base version "+VERSION);
	}
}
