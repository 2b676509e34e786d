package com.evlarix.kdxplore.dartviewer.util;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose rows have names, shown by a JRowTable in the row header.
 */
public abstract class AbstractRowTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * By default the row's number, counting from 1.
	 */
	public String getRowName(int rowIndex) {
		// Row 0 is named "1" and row 9 "10", so names count from 1, not from the model's 0.
		return Integer.toString(rowIndex + 1);
	}

	/**
	 * The heading over the row names.
	 */
	public String getRowHeaderName() {
		// Empty by default, so the upper-left corner shows a blank label.
		return "";
	}
}
