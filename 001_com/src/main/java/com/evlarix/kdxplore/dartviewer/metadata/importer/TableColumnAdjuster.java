/*
 * Measures every column of the table and sets its preferred width to the widest of its header and
 * its cells, plus a fixed margin. The header is measured with the column's own header renderer, or
 * the table header's default one when the column has none. Each cell is measured through
 * prepareRenderer, so it is sized as it will actually be drawn. Nothing is kept between calls, so
 * adjustColumns must be run again after the rows or columns change.
 */
package com.evlarix.kdxplore.dartviewer.metadata.importer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets each column of a table to the width of its widest cell or heading.
 */
public class TableColumnAdjuster {

	/**
	 * Pixels added to every column after its widest part is found.
	 */
	private static final int SPACING = 6;

	private final JTable table;

	public TableColumnAdjuster(JTable table) {
		this.table = table;
	}

	public void adjustColumns() {
		for (int col = 0; col < table.getColumnCount(); ++col) {
			TableColumn tableColumn = table.getColumnModel().getColumn(col);

			TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
			if (headerRenderer == null) {
				headerRenderer = table.getTableHeader().getDefaultRenderer();
			}
			Component header = headerRenderer.getTableCellRendererComponent(
					table, tableColumn.getHeaderValue(), false, false, -1, col);
			int width = header.getPreferredSize().width;

			for (int row = 0; row < table.getRowCount(); ++row) {
				Component cell = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				// Only cells add the table's intercell spacing. For example, a header 40 wide and
				// a cell 50 wide with spacing 1 gives 51, and 57 is set.
				width = Math.max(width, cell.getPreferredSize().width + table.getIntercellSpacing().width);
			}
			tableColumn.setPreferredWidth(width + SPACING);
		}
	}
}
