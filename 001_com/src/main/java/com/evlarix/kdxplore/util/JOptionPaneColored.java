package com.evlarix.kdxplore.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * JOptionPane.showInputDialog with a colour for each choice.
 */
public class JOptionPaneColored {

	/**
	 * colors[i] is the background of selectionValues[i]; a missing or null colour leaves the
	 * default. Returns the chosen value, or null when the dialog is cancelled or closed.
	 */
	public static Object showInputDialog(Component parentComponent, Object message, String title,
			int messageType, Icon icon, Object[] selectionValues, Color[] colors,
			Object initialSelectionValue)
	{
		JComboBox<Object> comboBox = new JComboBox<>(selectionValues);
		if (initialSelectionValue != null) {
			// With no initial value, the combo box keeps its first item selected.
			comboBox.setSelectedItem(initialSelectionValue);
		}
		// The renderer reads colors when it paints, so the array must not shrink while the dialog
		// is open.
		comboBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// index is -1 for the closed combo box, which shows the selected value.
				int i = index >= 0 ? index : comboBox.getSelectedIndex();
				// Selected rows keep the selection colour, so the highlight stays visible.
				if (! isSelected && colors != null && i >= 0 && i < colors.length && colors[i] != null) {
					setBackground(colors[i]);
				}
				return this;
			}
		});

		// JOptionPane shows the elements of the array one below another: the message, then the
		// combo box.
		int answer = JOptionPane.showConfirmDialog(parentComponent, new Object[] { message, comboBox },
				title, JOptionPane.OK_CANCEL_OPTION, messageType, icon);
		// Only OK returns a choice; Cancel and closing the dialog both give null.
		return answer == JOptionPane.OK_OPTION ? comboBox.getSelectedItem() : null;
	}
}
