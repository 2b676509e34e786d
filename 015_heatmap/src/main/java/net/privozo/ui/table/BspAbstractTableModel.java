package net.privozo.ui.table;

import javax.swing.table.AbstractTableModel;

/**
 * AbstractTableModel whose column count and names come from the headings given.
 */
@SuppressWarnings("serial")
public abstract class BspAbstractTableModel extends AbstractTableModel {

    private final String[] columnNames;

    public BspAbstractTableModel(String... columnNames) {
        // The array is kept, not copied, and fixes the column count.
        this.columnNames = columnNames;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        // A column outside the headings throws ArrayIndexOutOfBoundsException.
        return columnNames[column];
    }
}
