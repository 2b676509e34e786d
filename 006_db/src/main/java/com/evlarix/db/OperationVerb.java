/*
 * Parses an action path into a verb type. The checks run in the order update, import, export,
 * bulk, then modify stems, with query as the fallback. Objects compare by action text, then by
 * component count.
 */
package com.evlarix.db;

import java.util.HashSet;
import java.util.Set;

public class OperationVerb implements Comparable<OperationVerb> {

	public static final String WORD_UPDATE = "update"; //$NON-NLS-1$
	public static enum VerbType {
		QUERY,
		UPDATE,
		MODIFY,
		IMPORT,
		EXPORT,
		BULK;
	}
	// Actions whose stem is one of these words are MODIFY operations
	public static enum ModifyWord {
		ADD("add"), //$NON-NLS-1$
		DELETE("delete"), //$NON-NLS-1$
		REMOVE("remove"), //$NON-NLS-1$
		CHANGE("change"), //$NON-NLS-1$
		MAP("map"), //$NON-NLS-1$
		REGISTER("register") //$NON-NLS-1$
		;

		public final String text;

		ModifyWord(String t) {
			this.text = t;
		}
	}

	private static final Set<String> modifyStems = new HashSet<>();

	static {
		for (ModifyWord w : ModifyWord.values()) {
			modifyStems.add(w.text);
		}
	}

	public final String action;
	public final Integer nComponents;
	public final VerbType verbType;
	public final boolean isAdd;

	public OperationVerb(String action) {
		this.action = action;
		this.isAdd = "add".equals(action); //$NON-NLS-1$

		// split drops trailing empty strings; e.g. "trial/5/update/x" gives 4.
		this.nComponents = action.split("/").length; //$NON-NLS-1$

		int pos = action.indexOf('/');
		// When there is no slash, or the slash is at index 0, the whole action is the stem; e.g.
		// "add/specimen" has stem "add".
		String stem = pos <= 0 ? action : action.substring(0, pos);
		// Order decides conflicts; e.g. "update/x/bulk" is UPDATE, not BULK.
		if (isUpdate(stem, action)) {
			this.verbType = VerbType.UPDATE;
		}
		else if (isImport(stem, action)) {
			this.verbType = VerbType.IMPORT;
		}
		else if (isExport(stem, action)) {
			this.verbType = VerbType.EXPORT;
		}
		else if (isBulk(stem, action)) {
			this.verbType = VerbType.BULK;
		}
		else if (modifyStems.contains(stem)) {
			this.verbType = VerbType.MODIFY;
		}
		else {
			this.verbType = VerbType.QUERY;
		}
	}

	private static boolean isBulk(String stem, String path) {
		return path.endsWith("/bulk");
	}

	private static boolean isImport(String stem, String path) {
		if ("import".equals(stem)) {
			return true;
		}
		// The > 0 test needs something before "/import/"; e.g. "trial/import/x" is IMPORT.
		return path.indexOf("/import/") > 0;
	}

	private static boolean isUpdate(String stem, String path) {
		if (WORD_UPDATE.equals(stem)) {
			return true;
		}
		return path.indexOf("/update/") > 0; //$NON-NLS-1$
	}

	private static boolean isExport(String stem, String path) {
		if ("export".equals(stem)) { //$NON-NLS-1$
			return true;
		}
		return path.indexOf("/export/") > 0; //$NON-NLS-1$
	}

	public boolean needsParameterValues() {
		// isAdd is true only for the exact action "add", not for "add/x".
		return isAdd || verbType == VerbType.UPDATE;
	}

	@Override
	public String toString() {
		return action;
	}

	@Override
	public int compareTo(OperationVerb o) {
		int diff = action.compareTo(o.action);
		if (diff == 0) {
			diff = nComponents.compareTo(o.nComponents);
		}
		return diff;
	}

}
