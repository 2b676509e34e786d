package com.evlarix.kdxplore.dartviewer.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Moves the selected rows of a table to where they are dropped in the same table. The model
 * does the move and says where the rows ended up, and those rows are then selected.
 */
public class TableRowTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * A table model whose rows can be moved.
	 */
	public interface TModel {
		/**
		 * Moves the rows to before toModelRow (the row count moves them to the end).
		 * @return the model rows the moved rows now occupy
		 */
		List<Integer> moveElements(List<Integer> modelRows, int toModelRow);
	}

	/**
	 * Does a move for a TModel: the elements at modelRows are taken out (remover), then put back
	 * (adder) in their old order starting at toModelRow, less the number of them that were above
	 * it. For example rows [0, 2] moved to 4 in a list of 5 end at rows [2, 3].
	 * @return the rows the elements are now at
	 */
	public static <T> List<Integer> tmodelHandler(List<Integer> modelRows, int toModelRow,
			Function<Integer,T> getter, Consumer<T> remover, ObjIntConsumer<T> adder)
	{
		// A sorted copy: the caller's list is left alone, and the elements go back top to bottom
		// whatever order the rows were selected in.
		List<Integer> sorted = new ArrayList<>(modelRows);
		Collections.sort(sorted);

		// Elements are fetched before anything is removed, while the indexes still point at them.
		List<T> elements = sorted.stream().map(getter).collect(Collectors.toList());
		// Each row taken out above the target shifts the target up by one: rows [0, 2] moved to 4
		// give 4 - 2 = 2.
		int insertAt = toModelRow - (int) sorted.stream().filter(row -> row < toModelRow).count();

		// Removal is by element, not index, so rows shifting up as earlier ones go does not
		// matter.
		elements.forEach(remover);

		List<Integer> result = new ArrayList<>();
		for (T element : elements) {
			// Each element goes one place after the last one, which keeps their old order.
			adder.accept(element, insertAt);
			result.add(insertAt);
			++insertAt;
		}
		return result;
	}

	private final JTable table;
	private final TModel model;

	public TableRowTransferHandler(JTable table, TModel model) {
		this.table = table;
		this.model = model;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// The payload is only the view rows as text; importData reads the table's selection
		// instead and never parses it.
		String rows = java.util.Arrays.stream(table.getSelectedRows())
				.mapToObj(Integer::toString)
				.collect(Collectors.joining(","));
		return new StringSelection(rows);
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Only drops onto this same table are accepted; pastes, and drops onto other components,
		// are refused.
		return support.getComponent() == table
				&& support.isDrop()
				&& support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (! canImport(support)) {
			return false;
		}
		int[] viewRows = table.getSelectedRows();
		if (viewRows.length <= 0) {
			return false;
		}
		int dropRow = ((JTable.DropLocation) support.getDropLocation()).getRow();
		// A drop below the last row, or off the rows, moves the rows to the end of the model.
		int toModelRow = (dropRow < 0 || dropRow >= table.getRowCount())
				? table.getModel().getRowCount()
				: table.convertRowIndexToModel(dropRow);

		List<Integer> modelRows = new ArrayList<>();
		for (int viewRow : viewRows) {
			modelRows.add(table.convertRowIndexToModel(viewRow));
		}

		List<Integer> moved = model.moveElements(modelRows, toModelRow);

		// moveElements returns model rows, so each one is turned back into a view row; a row the
		// sorter hides maps to -1 and is not selected.
		table.clearSelection();
		for (Integer row : moved) {
			int viewRow = table.convertRowIndexToView(row);
			if (viewRow >= 0) {
				table.addRowSelectionInterval(viewRow, viewRow);
			}
		}
		return true;
	}
}
