/*
 * Draws combo box entries as the default renderer does, and for each entry it draws it sets the
 * list's tooltip to the string at that entry's index. The tooltips list must therefore be in the
 * same order as the combo box items.
 */
package com.evlarix.kdxplore.util;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Combo box renderer that gives each entry the tooltip at the same position in its list.
 */
public class ComboboxToolTipRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty until setTooltips is called, so no tooltip is set.
	 */
	private List<String> tooltips = Collections.emptyList();

	public void setTooltips(List<String> tooltips) {
		this.tooltips = tooltips;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The closed combo box draws with index -1; that index, and any index past the list, leave
		// the current tooltip unchanged.
		if (index >= 0 && index < tooltips.size()) {
			list.setToolTipText(tooltips.get(index));
		}
		return c;
	}
}
