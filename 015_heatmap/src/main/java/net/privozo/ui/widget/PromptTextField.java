/*
 * Paints a grey prompt inside a text field, after the normal painting, whenever its document is
 * empty.
 */
package net.privozo.ui.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * A text field that shows a grey prompt while it is empty.
 */
@SuppressWarnings("serial")
public class PromptTextField extends JTextField {

    private final String prompt;

    public PromptTextField(String prompt) {
        // Zero columns leaves the width to the layout.
        this(prompt, 0);
    }

    public PromptTextField(String prompt, int columns) {
        super(columns);
        this.prompt = prompt;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (prompt != null && getDocument().getLength() == 0) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(Color.GRAY);
            g2.setFont(getFont());
            Insets in = getInsets();
            int h = getHeight() - in.top - in.bottom;
            // Centres the line in the area inside the insets: height 24 with 3-pixel top and
            // bottom insets gives h 18, and font height 16 with ascent 12 gives y = 3 + 1 + 12 =
            // 16.
            int y = in.top + (h - g2.getFontMetrics().getHeight()) / 2 + g2.getFontMetrics().getAscent();
            g2.drawString(prompt, in.left + 2, y);
            g2.dispose();
        }
    }
}
