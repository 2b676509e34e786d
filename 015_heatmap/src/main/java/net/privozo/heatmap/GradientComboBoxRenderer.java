package net.privozo.heatmap;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * A single label is reused for every row, so each call must reset the colours, icon and text.
 */
public class GradientComboBoxRenderer extends JLabel implements ListCellRenderer<Gradient> {
	/**
	 * Constructor
	 */
	public GradientComboBoxRenderer() {
	    // Vertical padding only, so the icon stays aligned with the list's left edge.
	    setBorder(new EmptyBorder(2, 0, 2, 0));
      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
	}

	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends Gradient> list, Gradient value, int index, boolean isSelected, boolean cellHasFocus) {
      if (isSelected) {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
      } else {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
      }
      // A combo box can pass a null value when nothing is selected, so the row is left blank.
      Gradient g = value;
      setIcon(g == null ? null : g.getImageIcon());
      setText(g == null ? "" : g.getName());

      // Returning the same instance is the usual Swing renderer pattern; the list only paints it
      // and does not keep it.
      return this;
	}
}
