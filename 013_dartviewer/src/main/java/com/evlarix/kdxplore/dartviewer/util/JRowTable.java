/*
 * Shows each row's name from the model in a list used as the row header of the scroll pane around
 * the table, with the model's row header name in the upper-left corner. The list reads its size
 * and names from the table on each paint, mapping view rows through the table's sorter. A model
 * listener refreshes the list. Its cells are drawn by the table header's renderer, right-aligned,
 * at the table's row height.
 */
package com.evlarix.kdxplore.dartviewer.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable that shows its model's row names in the row header of its scroll pane.
 */
public class JRowTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as AbstractRowTableModel so the row names and the header name can be read without
	 * casting getModel().
	 */
	private final AbstractRowTableModel rowTableModel;

	public JRowTable(AbstractRowTableModel model) {
		super(model);
		this.rowTableModel = model;
	}

	@Override
	protected void configureEnclosingScrollPane() {
		// The superclass call runs first so the usual column header is set up. The row header and
		// corner are added only when the parent is a viewport inside a JScrollPane.
		super.configureEnclosingScrollPane();
		Container viewport = getParent();
		if (viewport instanceof JViewport && viewport.getParent() instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane) viewport.getParent();
			scrollPane.setRowHeaderView(createRowHeader());
			scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JLabel(rowTableModel.getRowHeaderName()));
		}
	}

	private JList<String> createRowHeader() {
		AbstractListModel<String> listModel = new AbstractListModel<String>() {
			private static final long serialVersionUID = 1L;
			@Override
			public int getSize() {
				// The view row count is used, so rows hidden by a filter get no name in the
				// header.
				return getRowCount();
			}
			@Override
			public String getElementAt(int index) {
				// index is a view row, so it is converted to a model row before the name is looked
				// up; after a sort, view row 0 may be model row 5.
				return rowTableModel.getRowName(convertRowIndexToModel(index));
			}
		};
		JList<String> rowHeader = new JList<>(listModel);
		// Row changes in the table repaint the header, which reads the rows afresh.
		rowTableModel.addTableModelListener(e -> {
			rowHeader.setFixedCellHeight(getRowHeight());
			rowHeader.revalidate();
			rowHeader.repaint();
		});
		rowHeader.setFixedCellHeight(getRowHeight());
		rowHeader.setFocusable(false);
		rowHeader.setBackground(UIManager.getColor("TableHeader.background"));

		JTableHeader header = getTableHeader();
		TableCellRenderer headerRenderer = header.getDefaultRenderer();
		ListCellRenderer<String> renderer = (list, value, index, isSelected, hasFocus) -> {
			// Row and column -1, unselected and unfocused, so the header renderer draws a plain
			// header cell whatever the list's selection is.
			Component c = headerRenderer.getTableCellRendererComponent(this, value, false, false, -1, -1);
			if (c instanceof JLabel) {
				((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
			}
			return c;
		};
		rowHeader.setCellRenderer(renderer);
		return rowHeader;
	}
}
