package com.evlarix.kdxplore.dartviewer.sample;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color cell: clicking the cell opens a colour chooser, and cancelling it keeps the
 * colour the cell had.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JButton button = new JButton();
	private Color currentColor;

	public ColorEditor() {
		// No border, so the button shows only as a swatch of the colour.
		button.setBorderPainted(false);
		button.addActionListener(e -> {
			button.setBackground(currentColor);
			Color chosen = JColorChooser.showDialog(button, "Choose a colour", currentColor);
			// null means the chooser was cancelled, and the colour the cell had is returned.
			if (chosen != null) {
				currentColor = chosen;
			}
			// The chooser is modal, so editing ends once it is closed.
			fireEditingStopped();
		});
	}

	@Override
	public Object getCellEditorValue() {
		return currentColor;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column)
	{
		// The cell value must be a Color or null, or this throws ClassCastException.
		currentColor = (Color) value;
		button.setBackground(currentColor);
		// JTable passes the click that started the edit on to the button, which opens the chooser.
		return button;
	}
}
