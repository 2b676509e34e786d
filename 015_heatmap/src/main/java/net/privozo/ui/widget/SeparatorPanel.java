/*
 * Lays out a title label and a horizontal separator on one grid row.
 */
package net.privozo.ui.widget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A label followed by a horizontal line filling the rest of the width.
 */
@SuppressWarnings("serial")
public class SeparatorPanel extends JPanel {

    public SeparatorPanel(String title) {
        super(new GridBagLayout());
        add(new JLabel(title), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 4), 0, 0));
        // Only the separator has weightx 1 and horizontal fill, so it takes all the spare width;
        // the label keeps its size with a 4-pixel gap after it.
        add(new JSeparator(), new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    }
}
