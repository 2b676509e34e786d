/*
 * Shows a categorical column's values in a Swing table whose "Exclude?" column marks values as
 * excluded, with a popup menu to include or exclude the selected rows. Each change builds a new
 * exclusion set from the model's current one and offers it to the Interaction callback. Only when
 * that callback returns true is the set stored in the model and the panel repainted. The selected
 * MetaDataFilter seeds the exclusions at construction and on every filter change, and values
 * outside the graph's included set are drawn gray.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.CategoricalComparand;
import com.evlarix.kdxplore.dartviewer.CategoricalMetaDataListModel;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class CategoricalDataChartPanel extends DataChart {
	
	/**
	 * Decides whether a new exclusion set for a column is accepted; returning false leaves the
	 * table as it was.
	 */
	public interface Interaction {
		boolean setExcluded(MetaDataName mmd, Set<String> excluded);
	}
	
	private final CategoricalMetaDataListModel model;
	private final MetaData mmd;
	private final JTable table;

	public CategoricalDataChartPanel(
			GraphData graphData, 
			final Interaction interaction,
			MetaDataFilter selectedFilter) 
	{
		super(new BorderLayout());
		this.mmd = graphData.getMetaData();
		// This subclass routes edits of the exclude cell through the Interaction instead of
		// writing the model directly. It reads the model field, which is assigned before any edit
		// can arrive.
		model = new CategoricalMetaDataListModel(mmd) {
			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				// A copy is edited so the model's own set stays unchanged if the Interaction
				// rejects the change.
				Set<String> currentlyExcluded = model.getExcluded();
				Set<String> toExclude = new HashSet<>();
				toExclude.addAll(currentlyExcluded);
				// aValue is the new cell state: true adds this row's value to the exclusions,
				// false removes it.
				if ((boolean) aValue) {
					toExclude.addAll(model.getValues(new int[] { rowIndex }));
				}
				else {
					toExclude.removeAll(model.getValues(new int[] { rowIndex }));
				}
				if (interaction.setExcluded(mmd.getMetaDataName(), toExclude)) {
					model.setExcluded(toExclude);
					repaint();
				}
			}
		};
		
		// Rows whose values are not in this set are drawn gray by the renderer below.
		model.setExternallyIncludedSet(graphData.getIncludedUnique());
		
		// set the _current_ filter to determine the Exclude column
		notifySelectedMetaDataFilterChanged(selectedFilter);

		table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// getColumn looks up a column by its header text and throws IllegalArgumentException if
		// none is named "Exclude?". The column is pinned at 80 pixels so the value column takes
		// the remaining width.
		TableColumn column = table.getColumn("Exclude?");
		int preferredWidth = 80;
		column.setPreferredWidth(preferredWidth);
		column.setMaxWidth(preferredWidth);
		
		JScrollPane comp = new JScrollPane(table);
		comp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		comp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(comp, BorderLayout.CENTER);
		
		JPopupMenu popupMenu = new JPopupMenu();
		
		JMenuItem includeItem = new JMenuItem("Include");
		includeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Set<String> currentlyExcluded = model.getExcluded();
				Set<String> toExclude = new HashSet<>();
				toExclude.addAll(currentlyExcluded);
				// Acts on all selected rows at once; with no selection, getSelectedRows gives an
				// empty array.
				int[] selectedRows = table.getSelectedRows();
				toExclude.removeAll(model.getValues(selectedRows));
				if (interaction.setExcluded(mmd.getMetaDataName(), toExclude)) {
					model.setExcluded(toExclude);
					repaint();
				}
			}
		});
		popupMenu.add(includeItem);
		
		JMenuItem excludeItem = new JMenuItem("Exclude");
		excludeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Set<String> currentlyExcluded = model.getExcluded();
				Set<String> toExclude = new HashSet<>();
				toExclude.addAll(currentlyExcluded);
				int[] selectedRows = table.getSelectedRows();
				toExclude.addAll(model.getValues(selectedRows));
				if (interaction.setExcluded(mmd.getMetaDataName(), toExclude)) {
					model.setExcluded(toExclude);
					repaint();
				}
			}
		});
		popupMenu.add(excludeItem);
		
		table.setComponentPopupMenu(popupMenu);
		
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) 
			{
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Colour comes from the model's included set, not from the exclusion state: rows
				// outside that set are gray, the rest black.
				boolean externallyIncluded = model.isExternallyIncluded(row);
				c.setForeground(externallyIncluded ? Color.BLACK : Color.GRAY);
				return c;
			}
		});
	}
	
	@Override
	public void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedFilter) {
		// With no filter, nothing is excluded.
		if (selectedFilter == null) {
			model.setExcluded(Collections.emptySet());
		}
		else {
			MetaDataName metaDataName = mmd.getMetaDataName();
			Optional<MetaDataComparand> findFirst = selectedFilter.getMetaDataComparands().stream()
			.filter(e -> e.metaDataName.equals(metaDataName))
			.findFirst();
			
			if (findFirst.isPresent()) {
				MetaDataComparand metaDataComparand = findFirst.get();
				// A comparand for this column that is not categorical leaves the current
				// exclusions as they are; only a missing comparand clears them.
				if (metaDataComparand instanceof CategoricalComparand) {
					CategoricalComparand categoricalComparand = (CategoricalComparand)metaDataComparand;
					Set<String> excluded = categoricalComparand.getExcluded();
					model.setExcluded(excluded);
				}
			}
			else {
				model.setExcluded(Collections.emptySet());
			}
		}
		
		repaint();
	}

	@Override
	public int getTabIndex() {
		return 0;
	}

	@Override
	public void setTabIndex(int tabIndex) {
		
	}
}
