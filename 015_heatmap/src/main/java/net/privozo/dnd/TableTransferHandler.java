package net.privozo.dnd;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * Copies the selected cells of a JTable as tab-separated text, one line per row, optionally
 * preceded by a line of column headings.
 */
@SuppressWarnings("serial")
public class TableTransferHandler extends TransferHandler {

    /**
     * Installs a TableTransferHandler on the table and binds the platform's Copy and Select All
     * keys (e.g. Ctrl-C / Ctrl-A, or Cmd on macOS) to the table's copy and selectAll actions.
     */
    public static TableTransferHandler initialiseForCopySelectAll(JTable table, boolean includeHeadings) {
        TableTransferHandler handler = new TableTransferHandler(table, includeHeadings);
        table.setTransferHandler(handler);

        // Ctrl on most platforms, Cmd on macOS.
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        InputMap im = table.getInputMap(JComponent.WHEN_FOCUSED);
        // The copy action's name is the key under which the action map holds TransferHandler's
        // copy action.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, mask), TransferHandler.getCopyAction().getValue(Action.NAME));
        // selectAll is the key of JTable's own select-all action.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, mask), "selectAll");
        return handler;
    }

    private final JTable table;
    private final boolean includeHeadings;

    private TableTransferHandler(JTable table, boolean includeHeadings) {
        this.table = table;
        this.includeHeadings = includeHeadings;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Copy only, so a drag or Ctrl-X never removes rows.
        return COPY;
    }

    /**
     * Rows and columns are taken in view order. All columns are copied unless the table allows
     * column selection, when only the selected ones are. Returns null when no row is selected.
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        // Rows and columns are view indices, as getValueAt and getColumnName expect, so sorting
        // and moved columns are kept.
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            return null;
        }
        int[] columns;
        // With column selection allowed but none selected, each row gives an empty line.
        if (table.getColumnSelectionAllowed()) {
            columns = table.getSelectedColumns();
        }
        else {
            columns = new int[table.getColumnCount()];
            for (int i = 0; i < columns.length; ++i) {
                columns[i] = i;
            }
        }

        // Example: 2 rows by 3 columns with headings gives 3 lines of 3 fields, each with 2 tabs
        // and ending in a newline.
        StringBuilder sb = new StringBuilder();
        if (includeHeadings) {
            String sep = "";
            for (int col : columns) {
                sb.append(sep).append(table.getColumnName(col));
                sep = "\t";
            }
            sb.append('\n');
        }
        for (int row : rows) {
            String sep = "";
            for (int col : columns) {
                Object value = table.getValueAt(row, col);
                // Null cells become empty fields, so every line keeps the same number of tabs.
                sb.append(sep).append(value == null ? "" : value.toString());
                sep = "\t";
            }
            sb.append('\n');
        }
        return new StringSelection(sb.toString());
    }
}
