/*
 * Wraps a table in a scroll pane whose viewport draws a grey, centred prompt over the table
 * whenever the table has no rows; setPrompt swaps the text and repaints.
 */
package net.privozo.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * A scroll pane for a table that shows a prompt, centred, while the table has no rows.
 */
@SuppressWarnings("serial")
public class PromptScrollPane extends JScrollPane {

    private String prompt;

    public PromptScrollPane(JTable table, String prompt) {
        super(table);
        this.prompt = prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
        // The viewport does the drawing, so it is the one repainted; a null prompt shows nothing.
        getViewport().repaint();
    }

    @Override
    protected JViewport createViewport() {
        return new JViewport() {
            @Override
            public void paint(Graphics g) {
                // Drawing after super.paint puts the prompt on top of the empty table.
                super.paint(g);
                Component view = getView();
                if (prompt != null && view instanceof JTable && ((JTable) view).getRowCount() == 0) {
                    // Painting on a copy of the Graphics keeps the hint and colour from leaking
                    // into later painting.
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    g2.setColor(Color.GRAY);
                    g2.setFont(getFont());
                    FontMetrics fm = g2.getFontMetrics();
                    // The baseline centres the line of text: with height 200, font height 16 and
                    // ascent 12, y is 92 + 12 = 104.
                    g2.drawString(prompt, (getWidth() - fm.stringWidth(prompt)) / 2,
                            (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
                    g2.dispose();
                }
            }
        };
    }
}
