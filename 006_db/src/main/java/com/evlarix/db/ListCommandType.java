/*
 * Sorts a command path into a list command kind by testing patterns in a fixed order, where the
 * first match wins.
 */
package com.evlarix.db;

public enum ListCommandType {
	NOT_LIST_COMMAND, // Something else
	PAGED_LIST, // "xxx/_nperpage/page/_num"
	TYPE_CLASS_LIST, // "list/type/_class/_status"
	SIMPLE_LIST, // "list/XXX" OR "yyy/_tag/list/XXX"
	LIST_FIELD, // "xxx/list/field"
	;

	final private static String SLASH_NPERPAGE_PAGE_NUM = "/_nperpage/page/_num";

	/**
	 * Returns 20, the length of "/_nperpage/page/_num".
	 */
	public static int getPagedListSuffixLength() {
		return SLASH_NPERPAGE_PAGE_NUM.length();
	}

	public static ListCommandType getCmdType(String cmd) {
		// Example: "specimen/list/field" splits into 3 parts and is LIST_FIELD; "a/b/list/field"
		// has 4 parts and falls through.
		if (cmd.endsWith("/list/field") && cmd.split("/").length == 3) { //$NON-NLS-1$ //$NON-NLS-2$
			return ListCommandType.LIST_FIELD;
		}
		else if (cmd.endsWith(SLASH_NPERPAGE_PAGE_NUM)) {
			return ListCommandType.PAGED_LIST;
		}
		else if (cmd.equals("list/type/_class/_status")) {
			return ListCommandType.TYPE_CLASS_LIST;
		}
		else if (cmd.startsWith("list/")) {
			return ListCommandType.SIMPLE_LIST;
		}
		else if (cmd.matches("^[a-z]+/[0-9]+/list/.*")) { //$NON-NLS-1$
			return ListCommandType.SIMPLE_LIST;
		}
		return ListCommandType.NOT_LIST_COMMAND;
	}
}
