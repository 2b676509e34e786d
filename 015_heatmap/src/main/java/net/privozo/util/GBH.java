/*
 * Wraps a container, gives it a GridBagLayout and adds components at grid cells, each with the
 * same insets; a String is turned into a JLabel.
 */
package net.privozo.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * GridBagLayout helper: sets the layout on the container and adds components with one call.
 */
public class GBH {

    /**
     * Short aliases for the GridBagConstraints fill and anchor values, to pass to add.
     */
    public static final int NONE = GridBagConstraints.NONE;
    public static final int HORZ = GridBagConstraints.HORIZONTAL;
    public static final int VERT = GridBagConstraints.VERTICAL;
    public static final int BOTH = GridBagConstraints.BOTH;

    public static final int CENTER = GridBagConstraints.CENTER;
    public static final int NORTH = GridBagConstraints.NORTH;
    public static final int SOUTH = GridBagConstraints.SOUTH;
    public static final int EAST = GridBagConstraints.EAST;
    public static final int WEST = GridBagConstraints.WEST;
    public static final int NW = GridBagConstraints.NORTHWEST;
    public static final int SE = GridBagConstraints.SOUTHEAST;

    private final Container container;
    private final Insets insets;

    public GBH(Container container) {
        this(container, 0, 0, 0, 0);
    }

    public GBH(Container container, int top, int left, int bottom, int right) {
        this.container = container;
        this.insets = new Insets(top, left, bottom, right);
        // Replaces whatever layout the container had.
        container.setLayout(new GridBagLayout());
    }

    /**
     * A String is added as a JLabel.
     */
    public void add(int x, int y, int w, int h, int fill, double weightx, double weighty, int anchor, String text) {
        add(x, y, w, h, fill, weightx, weighty, anchor, new JLabel(text));
    }

    /**
     * The fill argument comes before the weights and the anchor comes last, unlike the
     * GridBagConstraints constructor, which takes the weights, then the anchor, then the fill; the
     * call below reorders them.
     */
    public void add(int x, int y, int w, int h, int fill, double weightx, double weighty, int anchor, Component comp) {
        // Each component gets its own copy of the insets and no internal padding.
        GridBagConstraints gbc = new GridBagConstraints(x, y, w, h, weightx, weighty, anchor, fill,
                (Insets) insets.clone(), 0, 0);
        container.add(comp, gbc);
    }
}
