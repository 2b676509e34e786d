package net.privozo.ui.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Color cell as a swatch of that colour; a selected cell gets a border in the selection
 * colour.
 */
@SuppressWarnings("serial")
public class ColorCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Clears the colour kept from the previous cell, so a cell without one gets the table's.
        setBackground(null);
        // A null value leaves the text empty, so only the background shows.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        if (value instanceof Color) {
            setBackground((Color) value);
        }
        if (isSelected) {
            // The super call has already reset this cell's border, so this border does not carry
            // over to unselected cells.
            setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, table.getSelectionBackground()));
        }
        return this;
    }
}
