/*
 * Table of the non-numeric metadata, adding a "# Values" column to the columns MetaDataTableModel
 * sets up. moveElements supports reordering rows by drag. It hands
 * TableRowTransferHandler.tmodelHandler three callbacks over the metaData list (read a row, remove
 * an item, insert at a row) and returns that call's result unchanged.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.util.TableRowTransferHandler;
import com.evlarix.kdxplore.dartviewer.viewer.MetaDataNameProperties;
import com.evlarix.util.TableColumnInfo;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

/**
 * Table of the non-numeric metadata: name, "Graph?" and the number of distinct values.
 */
public abstract class CategrocialMetaDataTableModel extends MetaDataTableModel {

	private static final long serialVersionUID = 1L;

	public CategrocialMetaDataTableModel(MetaDataNameProperties metaDataNameProperties) {
		super(metaDataNameProperties);

		columnInfo.add(new TableColumnInfo<MetaData>("# Values", Integer.class) {
			@Override
			public Object getColumnValue(int rowIndex, MetaData md) {
				// Rows get their values when the graph data arrives; until then there are none.
				return md.getStringValues() == null ? null : md.getUniqueValueCount();
			}
		});
	}

	@Override
	public List<Integer> moveElements(List<Integer> modelRows, int toModelRow) {
		Function<Integer, MetaData> getter = row -> metaData.get(row);
		// The row is found with indexOf, so the first equal element is the one removed. Each
		// delete and insert is fired for a single row, so the table view stays in step while items
		// move.
		Consumer<MetaData> remover = md -> {
			int row = metaData.indexOf(md);
			metaData.remove(row);
			fireTableRowsDeleted(row, row);
		};
		ObjIntConsumer<MetaData> adder = (md, row) -> {
			metaData.add(row, md);
			fireTableRowsInserted(row, row);
		};
		return TableRowTransferHandler.tmodelHandler(modelRows, toModelRow, getter, remover, adder);
	}
}
