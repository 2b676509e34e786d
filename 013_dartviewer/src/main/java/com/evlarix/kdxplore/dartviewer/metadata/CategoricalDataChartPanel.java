/*
 * Shows one categorical metadata column as a table of its values with an "Exclude?" check box
 * column, and lets the user change which values are excluded. Three paths can change exclusions:
 * the check box (the model's setValueAt), and the popup's Include and Exclude items. Each one
 * builds a new exclusion set and offers it to the Interaction callback, and only commits it to the
 * model and repaints when the callback returns true. notifySelectedMetaDataFilterChanged resets
 * the exclusions from whichever filter is selected. The renderer greys out rows that the model
 * reports as not externally included.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.CategoricalMetaDataListModel;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.comparands.CategoricalComparand;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class CategoricalDataChartPanel extends DataChart {

	/**
	 * Callback that decides whether a proposed exclusion set for a metadata name is accepted;
	 * returning false leaves the panel's exclusions untouched.
	 */
	public interface Interaction {
		boolean setExcluded(MetaDataName metadataName, Set<String> values);
	}
	
	private final CategoricalMetaDataListModel model;
	private final MetaData mmd;
	private final JTable table;

	public CategoricalDataChartPanel(
			GraphData graphData, 
			Interaction interaction, 
			MetaDataFilter selectedFilter)
	{
		super(new BorderLayout());
		
		this.mmd = graphData.getMetaData();
		
		// Reached when the user toggles a row's check box; checking it adds that row's values to
		// the exclusions and unchecking removes them.
		model = new CategoricalMetaDataListModel(mmd) {
			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				Set<String> currentlyExcluded = CategoricalDataChartPanel.this.model.getExcluded();
				// Works on a copy, so the model's current set stays as it was if the interaction
				// rejects the change.
				Set<String> toExclude = new HashSet<>();
				toExclude.addAll(currentlyExcluded);
				
				// The cast assumes the edited column holds Booleans; any other value type would
				// throw ClassCastException here.
				if ((Boolean) aValue) {
					toExclude.addAll(CategoricalDataChartPanel.this.model.getValues(new int[] {rowIndex}));
				}
				else {
					toExclude.removeAll(CategoricalDataChartPanel.this.model.getValues(new int[] {rowIndex}));	
				}
				
				// The model and display change only after the callback accepts the new set.
				if (interaction.setExcluded(CategoricalDataChartPanel.this.mmd.getMetaDataName(), toExclude)) {
					CategoricalDataChartPanel.this.model.setExcluded(toExclude);
					CategoricalDataChartPanel.this.repaint();
				}
			}
		};
		// Rows whose values are not in this set are drawn grey by the renderer installed below.
		model.setExternallyIncludedSet(graphData.getIncludedUnique());
		
		// Must run after the model exists, because it writes the model's exclusions; it seeds them
		// from the currently selected filter.
		notifySelectedMetaDataFilterChanged(selectedFilter);
		
		table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		// JTable.getColumn throws IllegalArgumentException if no column has this identifier; the
		// width is capped at 80 so the check box column does not stretch under
		// AUTO_RESIZE_ALL_COLUMNS.
		TableColumn col = table.getColumn("Exclude?");
		int preferredWidth = 80;
		col.setPreferredWidth(preferredWidth);
		col.setMaxWidth(preferredWidth);
        
		JScrollPane sp = new JScrollPane(table);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(sp, BorderLayout.CENTER);
		
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Include");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Set<String> currentlyExcluded = model.getExcluded();
				Set<String> toExclude = new HashSet<>();
				toExclude.addAll(currentlyExcluded);
				
				// With no rows selected the index array is empty, so the proposed set equals the
				// current one but is still offered to the callback.
				int[] indices = table.getSelectedRows();
				toExclude.removeAll(model.getValues(indices));
				
				if (interaction.setExcluded(mmd.getMetaDataName(), toExclude)) {
					model.setExcluded(toExclude);
					repaint();
				}
			}
		});
		popupMenu.add(menuItem);
		
		menuItem = new JMenuItem("Exclude");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Set<String> currentlyExcluded = model.getExcluded();
				Set<String> toExclude = new HashSet<>();
				toExclude.addAll(currentlyExcluded);
				
				int[] indices = table.getSelectedRows();
				toExclude.addAll(model.getValues(indices));
				
				if (interaction.setExcluded(mmd.getMetaDataName(), toExclude)) {
					
					model.setExcluded(toExclude);
					repaint();
				}
			}
		});
		popupMenu.add(menuItem);
		table.setComponentPopupMenu(popupMenu);
		
		// Only the foreground colour is changed; selection and focus styling come from the default
		// renderer.
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int column) 
			{
				Component c = super.getTableCellRendererComponent(table, 
						value, isSelected, hasFocus, row, column);
				
				boolean externallyIncluded = CategoricalDataChartPanel.this.model.isExternallyIncluded(row);
				c.setForeground(externallyIncluded ? Color.BLACK : Color.GRAY);
				
				return c;
			}
		});
	}
	
	/**
	 * The panel has a single view, so it always reports tab 0 and ignores requests to change it.
	 */
	@Override
	public int getTabIndex() {
		return 0;
	}

	@Override
	public void setTabIndex(int tabIndex) { }

	@Override
	public void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedFilter) 
	{
		// No filter selected means no values are excluded.
		if (selectedFilter == null) {
			model.setExcluded(Collections.emptySet());
		}
		else {
			MetaDataName metaDataName = mmd.getMetaDataName();
			Optional<MetaDataComparand> findFirst = selectedFilter
					.getMetaDataComparands()
					.stream()
					.filter(e -> e.metaDataName.equals(metaDataName))
					.findFirst();
			if (findFirst.isPresent()) {
				MetaDataComparand metaDataComparand = findFirst.get();
				// A matching comparand that is not categorical leaves the current exclusions
				// unchanged; a missing comparand clears them.
				if (metaDataComparand instanceof CategoricalComparand) {
					CategoricalComparand categoricalComparand = (CategoricalComparand) metaDataComparand;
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
}
