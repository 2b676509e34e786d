package com.evlarix.kdxplore.ui;

import java.util.List;
import java.util.function.Function;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class HelpUtils {

	/**
	 * @return a scrolling list showing each item as toText gives it (at most 10 rows tall)
	 */
	public static <T> JScrollPane makeListInScrollPane(List<T> items, Function<T,?> toText) {
		DefaultListModel<String> model = new DefaultListModel<>();
		for (T item : items) {
			model.addElement(String.valueOf(toText.apply(item)));
		}
		JList<String> list = new JList<>(model);
		// The height follows the item count but stays between 1 and 10 rows; e.g. 0 items give 1
		// row and 25 items give 10.
		list.setVisibleRowCount(Math.min(10, Math.max(1, items.size())));
		return new JScrollPane(list);
	}
}
