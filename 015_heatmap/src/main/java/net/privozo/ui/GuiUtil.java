package net.privozo.ui;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.privozo.ui.widget.SeparatorPanel;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public class GuiUtil {

    private GuiUtil() {
    }

    /**
     * The component itself if it is a Window, else the Window holding it (null if none).
     */
    public static Window getOwnerWindow(Component c) {
        if (c instanceof Window) {
            return (Window) c;
        }
        // A null component gives null instead of throwing.
        return c == null ? null : SwingUtilities.getWindowAncestor(c);
    }

    /**
     * Shows an error dialog. A Throwable is shown by its message, or its class name when it has
     * none.
     */
    public static void errorMessage(Component parent, Object message, String title) {
        Object shown = message;
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            shown = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
        }
        JOptionPane.showMessageDialog(parent, shown, title, JOptionPane.ERROR_MESSAGE);
    }

    public static SeparatorPanel createLabelSeparator(String title) {
        return new SeparatorPanel(title);
    }

    /**
     * Sets each column's preferred width to fit its heading and the widest of its cells as
     * rendered.
     */
    public static void initialiseTableColumnWidths(JTable table) {
        // Four pixels of padding on top of the table's own cell gap, e.g. a gap of 1 adds 5 to the
        // widest content.
        int spacing = table.getIntercellSpacing().width + 4;
        for (int col = 0; col < table.getColumnCount(); ++col) {
            TableColumn tc = table.getColumnModel().getColumn(col);
            TableCellRenderer hr = tc.getHeaderRenderer();
            if (hr == null && table.getTableHeader() != null) {
                hr = table.getTableHeader().getDefaultRenderer();
            }
            int width = 0;
            if (hr != null) {
                // Row -1 is the header row; the header is rendered neither selected nor focused.
                width = hr.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, col)
                        .getPreferredSize().width;
            }
            for (int row = 0; row < table.getRowCount(); ++row) {
                // prepareRenderer applies the table's own set-up, so the width matches what is
                // drawn. Every cell is rendered, so the cost grows with rows times columns.
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            tc.setPreferredWidth(width + spacing);
        }
    }

    /**
     * Moves the window, if need be, onto the screen showing other, centred there.
     */
    public static void showOnSameScreenAs(Window window, Component other) {
        GraphicsConfiguration gc = other.getGraphicsConfiguration();
        GraphicsConfiguration wgc = window.getGraphicsConfiguration();
        // Nothing moves when other has no graphics configuration or both share a device; a window
        // with none is moved.
        if (gc == null || (wgc != null && gc.getDevice() == wgc.getDevice())) {
            return;
        }
        Rectangle b = gc.getBounds();
        // Math.max keeps a window larger than the screen at its top-left corner. For a 1920-wide
        // screen at x 1920 and an 800-wide window, x is 1920 + 560 = 2480.
        window.setLocation(b.x + Math.max(0, (b.width - window.getWidth()) / 2),
                b.y + Math.max(0, (b.height - window.getHeight()) / 2));
    }
}
