/*
 * Window titled Results that shows a query's SQL above its result TableModel. When useJTable is
 * set, it shows a sortable JTable with copy-all support, with column widths set once on first
 * opening. Otherwise it renders the model as an HTML table inside a JLabel.
 */
package com.evlarix.kdx2s.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.privozo.dnd.TableTransferHandler;
import net.privozo.ui.GuiUtil;
import com.evlarix.util.StringUtil;

class JTableResultFrame extends JFrame {

	/**
	 * Field initializers run before the constructor body, so this is true when checked. It is read
	 * only there, so changing it afterwards has no effect.
	 */
	boolean useJTable = true;
	
	JTableResultFrame(final String sql, TableModel tm) {
		super("Results");
		
		if (useJTable) {
			final JTable	table = new JTable(tm);
			table.setAutoCreateRowSorter(true);
			
			table.setTransferHandler(TableTransferHandler.initialiseForCopySelectAll(table, true));
			// With auto-resize off, columns keep their widths and the scroll pane scrolls sideways
			// instead of squeezing them.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			Container cp = getContentPane();
			cp.add(new JLabel(sql), BorderLayout.NORTH);
			cp.add(new JScrollPane(table), BorderLayout.CENTER);
			pack();
			
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					// The listener removes itself, so column widths are set on the first opening
					// only.
					removeWindowListener(this);
					GuiUtil.initialiseTableColumnWidths(table);
				}
			});
		}
		else {
			// JLabel with HTML table
			StringBuilder sb = new StringBuilder("<HTML><PRE>");
			sb.append(StringUtil.htmlEscape(sql)).append("</PRE>")
			  .append("<HR>")
			  .append("<TABLE BORDER='1'><THEAD><TR>");
			int nColumns = tm.getColumnCount();
			for (int c = 0; c < nColumns; ++c) {
				sb.append("<TH>")
				  .append(StringUtil.htmlEscape(tm.getColumnName(c)))
				  .append("</TH>");
			}
			sb.append("</TR></THEAD>");
			sb.append("<TBODY>");
			int nRows = tm.getRowCount();
			for (int r = 0; r < nRows; ++r) {
				final int row = r;
				// Cells are joined into one row string, and a null cell becomes an empty string. A
				// row of 1, null and x therefore gives three cells with the middle one blank.
				String s = IntStream.range(0, nColumns)
						.mapToObj(c -> tm.getValueAt(row, c))
						.map(o -> (o == null) ? "" : o.toString())
						.collect(Collectors.joining("</TD><TD>","<TR><TD>","</TD></TR>"));
				sb.append(s);
			}
			sb.append("</TBODY></TABLE>");
			
			JLabel lbl = new JLabel(sb.toString());
			getContentPane().add(new JLabel(sql), BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(lbl), BorderLayout.CENTER);
		}
	}

	@SuppressWarnings("unused")
	private void adjustTableRowHeight(JTable table) {
		// Work out row heights based on the font size
		TableCellRenderer r = table.getDefaultRenderer(String.class);
		Component c = r.getTableCellRendererComponent(table, "", false, false, 0, 0);
		Graphics g = table.getGraphics();
		Font f = c.getFont();
		FontMetrics fm = g.getFontMetrics(f);
		int lineHeight = fm.getHeight();
		g.dispose();
		
		table.setRowHeight(2 * lineHeight);
	}

}
