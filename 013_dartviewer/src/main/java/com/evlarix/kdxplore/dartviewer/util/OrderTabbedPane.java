package com.evlarix.kdxplore.dartviewer.util;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * One tab per kind of data, each with a number of rows; a row picks one of the tab's choices
 * and the order to sort it in. The first row is the first sort key.
 */
public class OrderTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public enum SortingOrder {
		ASCENDING,
		DESCENDING,
	}

	/**
	 * One row: the choice and its order.
	 */
	public static class SortingOrders {
		public final String choice;
		public final SortingOrder order;

		SortingOrders(String choice, SortingOrder order) {
			this.choice = choice;
			this.order = order;
		}
	}

	private final Map<String, List<JComboBox<?>[]>> rowsByTab = new LinkedHashMap<>();

	/**
	 * The tabs are in the order of their names.
	 */
	public OrderTabbedPane(int rows, Map<String, List<String>> choicesByTab) {
		for (Map.Entry<String, List<String>> entry : new TreeMap<>(choicesByTab).entrySet()) {
			JPanel panel = new JPanel(new GridLayout(rows, 2, 2, 2));
			List<JComboBox<?>[]> tabRows = new ArrayList<>();
			for (int row = 0; row < rows; ++row) {
				JComboBox<String> choice = new JComboBox<>(entry.getValue().toArray(new String[0]));
				JComboBox<SortingOrder> order = new JComboBox<>(SortingOrder.values());
				panel.add(choice);
				panel.add(order);
				tabRows.add(new JComboBox<?>[] { choice, order });
			}
			rowsByTab.put(entry.getKey(), tabRows);
			addTab(entry.getKey(), panel);
		}
	}

	/**
	 * @return the tab's rows, first sort key first
	 */
	public List<SortingOrders> getSortingOrders(String tab) {
		List<SortingOrders> result = new ArrayList<>();
		for (JComboBox<?>[] row : rowsByTab.get(tab)) {
			result.add(new SortingOrders((String) row[0].getSelectedItem(), (SortingOrder) row[1].getSelectedItem()));
		}
		return result;
	}

	/**
	 * Enables or disables the rows as well.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (List<JComboBox<?>[]> tabRows : rowsByTab.values()) {
			for (JComboBox<?>[] row : tabRows) {
				row[0].setEnabled(enabled);
				row[1].setEnabled(enabled);
			}
		}
	}
}
