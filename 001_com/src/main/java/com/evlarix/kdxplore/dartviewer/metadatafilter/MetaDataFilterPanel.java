/*
 * Shows the filters in a tree table whose model reports its own changes through
 * notifyFiltersChanged. Every change made through this panel ends by telling the mediator the
 * chosen filters and the selected filter. Selecting a row sets selectedFilter, which the selection
 * handler and the mediator are told about, and which decides whether Edit and Remove are enabled.
 * Chart callbacks for numeric limits and categorical exclusions all go through addComparand, which
 * either adds to the selected filter or builds and selects a new one. Edit Limits rebuilds the
 * selected filter from a ComparandsTableModel and swaps it into the tree.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.ComparandsTableModel;
import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.IncludedCount;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.comparands.CategoricalComparand;
import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.NumericDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataChangeListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataFilterMediator;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.windowmanager.MetaDataModifier;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * The filters of one dimension (markers or samples) of the loaded file, as a tree of marker
 * types, filters and their comparands, each filter with a "Use?" box and the count it keeps.
 * The chosen filters, and the one selected, are passed to the mediator whenever they change.
 * Limits set on the charts go into the selected filter (after asking AND or OR when it already
 * holds other comparands), or into a new filter when none is selected.
 */
public class MetaDataFilterPanel extends JPanel implements MetaDataModifier, MetaDataChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Owner of the dialogs this panel shows.
	 */
	private final Component parent;
	private final MetaDataFilterMediator metaDataFilterMediator;
	/**
	 * Given the new selected filter, which may be null, each time the selection moves to a
	 * different filter.
	 */
	private final Consumer<MetaDataFilter> selectionChangedHandler;

	/**
	 * When the model reports that its filters changed, the mediator gets the chosen filters
	 * together with the current selection, and the tree table is repainted.
	 */
	private final MetaDataFilterTreeTableModel treeTableModel = new MetaDataFilterTreeTableModel() {
		@Override
		protected void notifyMediatorMetaDataFiltersChanged() {
			notifyFiltersChanged();
		}
	};
	private final JXTreeTable treeTable = new JXTreeTable(treeTableModel);

	/**
	 * May be null: addComparand and doEditSelectedFilter then do nothing.
	 */
	private MetaDataFilterProvider metaDataFilterProvider;
	/**
	 * The filter that owns the selected row, or null. Only handleSelectionChanged assigns it.
	 */
	private MetaDataFilter selectedFilter;

	/**
	 * Enabled by updateActions only for a selected filter that can be shown in the limits table.
	 */
	private final Action editAction = new AbstractAction("Edit Limits...") {
		private static final long serialVersionUID = 1L;
		@Override
		public void actionPerformed(ActionEvent e) {
			doEditSelectedFilter();
		}
	};

	/**
	 * Enabled whenever any row is selected.
	 */
	private final Action removeAction = new AbstractAction("Remove") {
		private static final long serialVersionUID = 1L;
		@Override
		public void actionPerformed(ActionEvent e) {
			doRemoveSelected();
		}
	};

	/**
	 * Passes the numeric chart's callbacks to this panel. The result is false when nothing changed
	 * or the user cancelled.
	 */
	private final NumericDataChartPanel.Interaction metaDataChartInteraction = new NumericDataChartPanel.Interaction() {
		@Override
		public boolean limitValueRemoved(MetaDataName metaDataName) {
			return MetaDataFilterPanel.this.limitValueRemoved(metaDataName);
		}
		@Override
		public boolean limitValueChanged(MetaDataName metaDataName, float limitValue, FilterType filterType) {
			return MetaDataFilterPanel.this.limitValueChanged(metaDataName, limitValue, filterType);
		}
	};

	/**
	 * Passes the categorical chart's exclusion callback to setExcluded.
	 */
	private final CategoricalDataChartPanel.Interaction metaDataListInteraction = new CategoricalDataChartPanel.Interaction() {
		@Override
		public boolean setExcluded(MetaDataName metaDataName, Set<String> values) {
			return MetaDataFilterPanel.this.setExcluded(metaDataName, values);
		}
	};

	/**
	 * The file chooser, limits provider and name lookup are taken for the callers' sake; this
	 * panel does not use them.
	 */
	public MetaDataFilterPanel(Component parent,
			JFileChooser fileChooser,
			Supplier<MetaDataFilterProvider> metaDataFilterProviderSupplier,
			Function<BiPredicate<Float,Float>, Map<MetaDataName, Float[]>> limitsProvider,
			Consumer<MetaDataFilter> selectionChangedHandler,
			Action extractDataAction,
			Function<String, MetaDataName> metaDataNameLookup,
			MetaDataFilterMediator metaDataFilterMediator)
	{
		super(new BorderLayout());
		this.parent = parent;
		this.selectionChangedHandler = selectionChangedHandler;
		this.metaDataFilterMediator = metaDataFilterMediator;
		// The supplier is read only once. Later providers come in through
		// setMetaDataFilterProvider.
		this.metaDataFilterProvider = metaDataFilterProviderSupplier.get();

		treeTable.setRootVisible(false);
		treeTable.setShowsRootHandles(true);
		// Single selection, because handleSelectionChanged reads just one selected row.
		treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		treeTable.getSelectionModel().addListSelectionListener(e -> {
			// Waits until the selection settles, so that the handler runs once per change.
			if (! e.getValueIsAdjusting()) {
				handleSelectionChanged();
			}
		});
		// Unwraps tree-table nodes so that a MarkerType shows its filter name. Any other user
		// object is drawn by the default renderer.
		treeTable.setTreeCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value,
					boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				Object userObject = value instanceof TreeTableNode
						? ((TreeTableNode) value).getUserObject()
						: value;
				Object text = userObject instanceof MarkerType
						? ((MarkerType) userObject).getFilterName()
						: userObject;
				return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
			}
		});

		JCheckBox showAsPercentage = new JCheckBox("Show %");
		// Changes only how the model shows its counts. The repaint redraws them at once.
		showAsPercentage.addActionListener(e -> {
			treeTableModel.setShowAsPercentage(showAsPercentage.isSelected());
			treeTable.repaint();
		});

		// The action belongs to the caller; the panel only sets its label and tooltip.
		extractDataAction.putValue(Action.NAME, "Extract Data...");
		extractDataAction.putValue(Action.SHORT_DESCRIPTION, "Write the data the chosen filters keep to a new file");

		Box buttons = Box.createHorizontalBox();
		buttons.add(new JButton(editAction));
		buttons.add(new JButton(removeAction));
		buttons.add(showAsPercentage);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(new JButton(extractDataAction));

		add(new JScrollPane(treeTable), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		// Nothing is selected yet, so this starts with both Edit and Remove disabled.
		updateActions();
	}

	/**
	 * The count a limit keeps, shown in the Edit Limits table; null leaves it empty.
	 */
	protected IncludedCount getIncludedCount(MetaDataName metaDataName, NumericComparand numericComparand) {
		// Called by the Edit Limits table model for each limit. A subclass that has counts
		// overrides it.
		return null;
	}

	/**
	 * The filters of a marker type other than the new provider's are kept but not used.
	 */
	public void setMetaDataFilterProvider(MetaDataFilterProvider provider, Consumer<MarkerType> onMarkerType) {
		this.metaDataFilterProvider = provider;
		// The model is replaced before the tree is expanded and before the mediator is told, so
		// that the mediator sees the new provider's filters. A null provider gives onMarkerType a
		// null marker type.
		treeTableModel.setMarkerFile(provider);
		treeTable.expandAll();
		notifyFiltersChanged();
		onMarkerType.accept(provider == null ? null : provider.getMarkerType());
	}

	public List<MetaDataFilter> getChosenFilters() {
		return treeTableModel.getChosenFilters();
	}

	public MetaDataFilter getCurrentlySelectMetaDataFilter() {
		return selectedFilter;
	}

	public NumericDataChartPanel.Interaction getMetaDataChartInteraction() {
		return metaDataChartInteraction;
	}

	public CategoricalDataChartPanel.Interaction getMetaDataListInteraction() {
		return metaDataListInteraction;
	}

	/**
	 * @return the limit the selected filter has for metaDataName, or null
	 */
	public Float getValueForMarkerMetaDataName(MetaDataName metaDataName) {
		// Only a NumericComparand counts; a categorical comparand for the same name gives null.
		Optional<NumericComparand> comparand = findComparand(selectedFilter, metaDataName, NumericComparand.class);
		return comparand.isPresent() ? comparand.get().floatValue : null;
	}

	/**
	 * Returns the first comparand of filter that has metaDataName and is an instance of
	 * comparandClass. A null filter gives empty. Passing MetaDataComparand.class matches a
	 * comparand of any kind.
	 */
	private static <T extends MetaDataComparand> Optional<T> findComparand(MetaDataFilter filter,
			MetaDataName metaDataName, Class<T> comparandClass)
	{
		if (filter == null) {
			return Optional.empty();
		}
		return filter.getMetaDataComparands().stream()
				.filter(c -> c.metaDataName.equals(metaDataName) && comparandClass.isInstance(c))
				.map(comparandClass::cast)
				.findFirst();
	}

	private void notifyFiltersChanged() {
		metaDataFilterMediator.notifyMetaDataFiltersChanged(treeTableModel.getChosenFilters(), selectedFilter);
		treeTable.repaint();
	}

	private void handleSelectionChanged() {
		// With no row selected the row is -1. The entry's first element is the filter the row
		// belongs to, and a null entry means no filter.
		TreePath path = treeTable.getPathForRow(treeTable.getSelectedRow());
		Pair<MetaDataFilter, Integer> entry = treeTableModel.getEntryForEditing(path);
		MetaDataFilter filter = entry == null ? null : entry.getFirst();
		// Compared by reference, so moving between rows of the same filter notifies no one. The
		// actions are still updated.
		if (filter != selectedFilter) {
			selectedFilter = filter;
			selectionChangedHandler.accept(selectedFilter);
			metaDataFilterMediator.notifySelectedMetaDataFiltersChanged(selectedFilter);
		}
		updateActions();
	}

	private void updateActions() {
		// The limits table edits numeric comparands only.
		boolean editable = selectedFilter != null
				&& selectedFilter.getPostComparands().isEmpty()
				&& selectedFilter.getMetaDataComparands().stream().allMatch(c -> c instanceof NumericComparand);
		editAction.setEnabled(editable);
		removeAction.setEnabled(treeTable.getSelectedRow() >= 0);
	}

	private void select(TreePath path) {
		if (path != null) {
			// Expands the parent first, because a row under a collapsed node has no row index. If
			// the path still has no row, the selection is left as it was.
			treeTable.expandPath(path.getParentPath());
			int row = treeTable.getRowForPath(path);
			if (row >= 0) {
				treeTable.getSelectionModel().setSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Puts comparand into the selected filter, or into a new filter (which becomes selected).
	 * @return false when the user cancelled
	 */
	private boolean addComparand(MetaDataComparand comparand, Runnable addToSelected) {
		// Without a provider there is no marker type for a new filter, so nothing is added.
		if (metaDataFilterProvider == null) {
			return false;
		}
		// A filter that has post comparands never takes a new comparand; a new filter is made
		// instead.
		boolean addToSelectedFilter = selectedFilter != null && selectedFilter.getPostComparands().isEmpty();
		if (addToSelectedFilter) {
			List<MetaDataComparand> others = new ArrayList<>(selectedFilter.getMetaDataComparands());
			// Leaves out comparands for the same name, since replacing one needs no question. For
			// example, if the selected filter holds only Height<10 and Height<5 arrives, others is
			// empty and Height<5 goes straight into the selected filter.
			others.removeIf(c -> c.metaDataName.equals(comparand.metaDataName));
			if (! others.isEmpty()) {
				// Only the first other comparand is shown to the user. AND adds to the selected
				// filter, any other answer builds a new filter, and Cancel or closing the dialogue
				// changes nothing.
				BooleanLogic logic = LogicDialogue.show(parent, others.get(0), comparand);
				if (logic == null || logic == BooleanLogic.Cancel) {
					return false;
				}
				addToSelectedFilter = logic == BooleanLogic.AND;
			}
		}
		if (addToSelectedFilter) {
			// Runs the caller's replace-or-add on the filter captured when the chart called.
			addToSelected.run();
			notifyFiltersChanged();
		}
		else {
			// The new filter holds only this comparand. Selecting it makes later limits go into
			// it.
			MetaDataFilter mf = new MetaDataFilter(metaDataFilterProvider.getMarkerType(), comparand);
			TreePath path = treeTableModel.addMetaDataFilter(mf, true, true);
			notifyFiltersChanged();
			select(path);
		}
		return true;
	}

	@Override
	public boolean limitValueChanged(MetaDataName metaDataName, float limitValue, FilterType filterType) {
		// The limit goes in both as text and as a float; for example, 2.5f gives "2.5".
		NumericComparand comparand = new NumericComparand(metaDataName, filterType, Float.toString(limitValue), limitValue);
		// Captured now for the lambda, which runs only when addComparand keeps this filter.
		MetaDataFilter filter = selectedFilter;
		return addComparand(comparand,
				() -> treeTableModel.replaceOrAddComparand(filter, metaDataName, limitValue, filterType));
	}

	@Override
	public boolean setExcluded(MetaDataName metaDataName, Set<String> excluded) {
		// Including every value again takes the name out of the selected filter.
		if (excluded.isEmpty()) {
			// If the selected filter has no categorical comparand for the name, nothing changes
			// and false is returned.
			return findComparand(selectedFilter, metaDataName, CategoricalComparand.class).isPresent()
					&& limitValueRemoved(metaDataName);
		}
		CategoricalComparand comparand = new CategoricalComparand(metaDataName, excluded);
		MetaDataFilter filter = selectedFilter;
		return addComparand(comparand,
				() -> treeTableModel.replaceOrAddComparison(filter, metaDataName, excluded));
	}

	@Override
	public boolean limitValueRemoved(MetaDataName metaDataName) {
		// A comparand of any kind for the name is enough to allow the removal.
		if (selectedFilter == null
				|| ! findComparand(selectedFilter, metaDataName, MetaDataComparand.class).isPresent())
		{
			return false;
		}
		treeTableModel.removeLimitValueFor(selectedFilter, metaDataName);
		// Removing a filter's last comparand removes the filter, and so the selection.
		handleSelectionChanged();
		notifyFiltersChanged();
		return true;
	}

	private void doRemoveSelected() {
		// Only the single selected row is removed, given as a one-row list along with the tree
		// table's row-to-path lookup.
		int row = treeTable.getSelectedRow();
		if (row < 0) {
			return;
		}
		try {
			treeTableModel.removeFiltersAt(Collections.singletonList(row), treeTable::getPathForRow);
			handleSelectionChanged();
			notifyFiltersChanged();
		}
		catch (CannotDeleteComparandsException e) {
			JOptionPane.showMessageDialog(parent, "Cannot remove:\n" + e.getMessage(), "Remove", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Shows the selected filter's limits in a table where their names, tests and values can be
	 * changed; OK replaces the filter with the edited one.
	 */
	private void doEditSelectedFilter() {
		// Reads the entry again instead of using selectedFilter, because replaceMarkerFilter also
		// needs the entry's Integer.
		TreePath path = treeTable.getPathForRow(treeTable.getSelectedRow());
		Pair<MetaDataFilter, Integer> entry = treeTableModel.getEntryForEditing(path);
		if (entry == null || metaDataFilterProvider == null) {
			return;
		}
		// Sends the table's count column back to this panel's getIncludedCount.
		ComparandsTableModel comparandsTableModel = new ComparandsTableModel() {
			private static final long serialVersionUID = 1L;
			@Override
			protected IncludedCount getIncludedCount(MetaDataName metaDataName, NumericComparand numericComparand) {
				return MetaDataFilterPanel.this.getIncludedCount(metaDataName, numericComparand);
			}
		};
		comparandsTableModel.setData(metaDataFilterProvider, entry.getFirst());

		JTable table = new JTable(comparandsTableModel);
		// A name can be changed only to one of the provider's numerical names, and the test to any
		// FilterType.
		table.getColumnModel().getColumn(ComparandsTableModel.FILTER_NAME_COLUMN_INDEX).setCellEditor(
				new DefaultCellEditor(new JComboBox<>(metaDataFilterProvider.getNumericalMetaDataNames()
						.toArray(new MetaDataName[0]))));
		table.getColumnModel().getColumn(ComparandsTableModel.FILTER_TYPE_COLUMN_INDEX).setCellEditor(
				new DefaultCellEditor(new JComboBox<>(FilterType.values())));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(500, 150));

		int answer = JOptionPane.showConfirmDialog(parent, scrollPane, "Edit Limits",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer == JOptionPane.OK_OPTION) {
			// Stops an open cell editor so that its value is committed before the filter is built;
			// otherwise the last edit would be lost.
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			MetaDataFilter edited = comparandsTableModel.buildMetaDataFilter();
			// The edited filter takes the old one's place and is marked chosen. The mediator is
			// told before the new node is expanded and selected.
			MetaDataFilterTreeTableModel.MetaDataFilterNode node =
					treeTableModel.replaceMarkerFilter(entry.getFirst(), entry.getSecond(), edited);
			node.setChosen(true);
			notifyFiltersChanged();
			TreePath newPath = new TreePath(treeTableModel.getPathToRoot(node));
			treeTable.expandPath(newPath);
			select(newPath);
		}
	}

	@Override
	public void basicFilterStatsUpdated(FilterStats filterStats) {
		// Counts shown in the tree come from these statistics, and the repaint shows them.
		treeTableModel.basicFilterStatsUpdated(filterStats);
		treeTable.repaint();
	}

	@Override
	public Map<MetaDataName, TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> added, Set<MetaDataName> removed) {
		// Returns null, because this panel has no task for added or removed names.
		return null;
	}

	/**
	 * Graph, metadata and failure events need nothing from this panel.
	 */
	@Override
	public void graphDataUpdated(GraphData chartData, GraphData sampleChartData, SortOrder sortOrder, MetaDataFilter metaDataFilter) {
	}

	@Override
	public void unfilteredMetaDataUpdated(MetaData metaData) {
	}

	@Override
	public void filteredMetaDataUpdated(MetaData metaData) {
	}

	@Override
	public void unfilteredMetaDataUpdateFailed(MetaDataName metaDataName, Exception exception) {
	}

	@Override
	public void filteredMetaDataFailed(MetaDataName name, Exception exception) {
	}

	@Override
	public void graphDataUpdateFailed(MetaDataName metaDataName, Exception exception) {
	}
}
