/*
 * Draws an 11 by 9 outline of a table in the component's foreground colour, or in black when no
 * component is given.
 */
package net.privozo.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small picture of table columns, for a column chooser button.
 */
public class ColumnSelectionIcon implements Icon {

    private static final int WIDTH = 11;
    private static final int HEIGHT = 9;

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(c == null ? Color.BLACK : c.getForeground());
        g.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
        // The line two pixels down marks off a heading row; the lines at x+4 and x+7 split the
        // body into three columns.
        g.drawLine(x, y + 2, x + WIDTH - 1, y + 2);
        g.drawLine(x + 4, y, x + 4, y + HEIGHT - 1);
        g.drawLine(x + 7, y, x + 7, y + HEIGHT - 1);
    }

    @Override
    public int getIconWidth() {
        return WIDTH;
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }
}
