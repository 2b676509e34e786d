/*
 * Swing panel that lists metadata in two tabbed tables, numeric and non-numeric, each backed by
 * its own table model. Metadata and filter events from its listener interfaces are passed to both
 * models, and the task maps the models return are merged into one map for the caller. Checking a
 * row, by its check box or by a double click, changes which chart windows are visible; the visible
 * set is the union of the checked rows in both tables. A right click offers to make a row's
 * metadata the key, and the numeric table can switch between basic and full statistic columns.
 * Subclasses supply isFocused, which gates each model's own isFocused.
 */
package com.evlarix.kdxplore.dartviewer.viewer;

import com.evlarix.kdxplore.dartviewer.CategrocialMetaDataTableModel;
import com.evlarix.kdxplore.dartviewer.FloatTableCellRenderer;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.NumericMetaDataTableModel;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.Statistic;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.NumericDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataChangeListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataFiltersChangedListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.util.TableRowTransferHandler;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChartWindowsManager;
import com.evlarix.kdxplore.util.MsgHandler;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.privozo.dnd.TableTransferHandler;
import net.privozo.ui.table.ColumnSelectionIcon;

public abstract class ViewerPanel extends JPanel implements MetaDataChangeListener, MetaDataFiltersChangedListener {

	
	private static final long serialVersionUID = 1L;
	/**
	 * Boolean.getBoolean is true only when the named system property exists and equals "true",
	 * ignoring case.
	 */
	private static final boolean DEBUG_DATA = Boolean.getBoolean(
			"DebugDataViewFrame.DEBUG");
	/**
	 * The property name comes from the class's simple name, so it reads "ViewerPanel.DEBUG".
	 */
	private static final boolean DEBUG = Boolean.getBoolean(
			ViewerPanel.class.getSimpleName() + ".DEBUG");
	
	private final JTabbedPane metaDataTabbedPane;
	protected final NumericMetaDataTableModel numericTableModel;
	protected final CategrocialMetaDataTableModel categoricalTableModel;
	private final JTable numericMetaDataTable;
	private final JTable categoricalMetaDataTable;
	private final JLabel info = new JLabel();
	private JFrame mainFrame;
	/**
	 * Sits under the numeric table only; the non-numeric tab has no help line.
	 */
	private JLabel help = new JLabel("<HTML>Double-click <i>Metadata Name</i> or select check boxes to plot the statistic");
	private TableRowTransferHandler trth;
	private final Function<MetaDataName, Float> metaDataNameValueProvider;
	private final Supplier<NumericDataChartPanel.Interaction> metaDataChartInteractionSupplier;
	private final Supplier<CategoricalDataChartPanel.Interaction> metaDataListInteractionSupplier;
	private final Supplier<MetaDataFilter> getCurrentlySelectedMetaDataFilter;
	private List<MetaDataFilter> otherMetaDataFilters = Collections.emptyList();
	/**
	 * Names whose calculation has failed; handleError uses it so each name raises at most one
	 * error dialog.
	 */
	private Set<MetaDataName> erroronousMetaDataName = new HashSet<>();



	public interface FormatTitle {
		String getTitle(MetaData md, SortOrder sortOrder);
	}

	private final BiConsumer<MetaDataName, Boolean> dataChartStateConsumer;


	private final String label;

	/**
	 * Instance fields declared further down, such as the column list, float renderer and
	 * column-selection button, are initialised right after super() and before this body, so the
	 * body may use them. The tabbed pane is only assigned at the end, so the models' isFocused
	 * overrides must not run before construction finishes.
	 */
	public ViewerPanel(String label, BiConsumer<MetaDataName, Boolean> dataChartStateConsumer,
			Function<MetaDataName, Float> metaDataNameValueProvider,
			Supplier<NumericDataChartPanel.Interaction> metaDataChartInteractionSupplier,
			Supplier<CategoricalDataChartPanel.Interaction> metaDataListInteractionSupplier,
			TableCellRenderer firstCellRenderer,
			
			Supplier<MetaDataFilter> getCurrentlySelectedMetaDataFilter,
			MetaDataNameProperties metaDataNameProperties,
			Pair<Color,Color> scatterFill,
			DataChartWindowsManager dataChartWindowsManager,
			Predicate<MetaDataName> metaDataNameIdentifierSetter
	) {
		super(new BorderLayout());
		this.label = label;
		this.dataChartStateConsumer = dataChartStateConsumer;
		this.metaDataNameValueProvider = metaDataNameValueProvider;
		this.metaDataChartInteractionSupplier = metaDataChartInteractionSupplier;
		this.metaDataListInteractionSupplier = metaDataListInteractionSupplier;
		this.getCurrentlySelectedMetaDataFilter = getCurrentlySelectedMetaDataFilter;
		MouseListener mouseListener = createSetKeyMouseListener(metaDataNameIdentifierSetter);
		this.numericTableModel = new NumericMetaDataTableModel(metaDataNameProperties) {
			// The passed set is not used; the union is rebuilt from both models so that checking
			// in one tab keeps the other tab's charts open. Example: numeric {A} and categorical
			// {B} give {A, B}.
			@Override
			protected void fireCheckGraphsChanged(Set<MetaDataName> checked) {
				Set<MetaDataName> metaDataNames = new HashSet<>();
				metaDataNames.addAll(numericTableModel.getChecked());
				metaDataNames.addAll(categoricalTableModel.getChecked());
				dataChartWindowsManager.setVisibleDataCharts(metaDataNames);
			}
			
			@Override
			protected boolean isFocused() {
				// Index 0 is the "Numeric" tab, the first one added below.
				int selectedIndex = metaDataTabbedPane.getSelectedIndex();
				return selectedIndex == 0 && ViewerPanel.this.isFocused();
			}
		};
		this.numericMetaDataTable = new JTable(numericTableModel) {
		    private static final long serialVersionUID = 1L;
			// The metadata name column can be edited, and so can the model's "Graph?" check box
			@Override
			public boolean isCellEditable(int row, int column) {
		        // Column 0, the metadata name, can be renamed; the model decides for the others,
		        // where only "Graph?" is editable. Every other column is derived data.
		        return column == 0 || super.isCellEditable(row, column);
		     }
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				// Columns other than 0 go to the model, which holds the "Graph?" check box.
				if (column != 0) {
					super.setValueAt(aValue, row, column);
					return;
				}
				// Column 0 holds the MetaDataName itself, so a rename only changes its displayed
				// name and leaves the row's identity alone.
				MetaDataName md = (MetaDataName) this.getModel().getValueAt(row, 0);
				md.setDisplayedName((String) aValue);
			}

		};
		this.numericMetaDataTable.addMouseListener(mouseListener);
		this.numericMetaDataTable.getColumnModel().getColumn(0).setCellRenderer(firstCellRenderer);
		// Adds copy and select-all behaviour to the table through the library's transfer handler.
		TableTransferHandler.initialiseForCopySelectAll(numericMetaDataTable, true);
		this.numericMetaDataTable.setDefaultRenderer(Float.class, floatRenderer);
		numericMetaDataTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && 2 == e.getClickCount()) {
					// rowAtPoint returns -1 below the last row, and the check below skips that
					// case.
					int vrow = numericMetaDataTable.rowAtPoint(e.getPoint());
					if (vrow >= 0) {
						boolean isChecked = numericTableModel.getChecked(vrow);
						boolean newState = !isChecked;
						// Updates the model first, so the model's check-change hook runs before
						// the consumer is told the new state.
						numericTableModel.setChecked(vrow, newState);
						dataChartStateConsumer.accept(numericTableModel.getMetaData(vrow).getMetaDataName(), newState);
					}
				}
			}
		});
		
		this.categoricalTableModel = new CategrocialMetaDataTableModel(metaDataNameProperties) {
			@Override
			protected void fireCheckGraphsChanged(Set<MetaDataName> checked) {
				Set<MetaDataName> metaDataNames = new HashSet<>();
				metaDataNames.addAll(numericTableModel.getChecked());
				metaDataNames.addAll(categoricalTableModel.getChecked());
				dataChartWindowsManager.setVisibleDataCharts(metaDataNames);
			}
			
			@Override
			protected boolean isFocused() {
				// Index 1 is the "Non-Numeric" tab.
				return metaDataTabbedPane.getSelectedIndex() == 1 && ViewerPanel.this.isFocused();
			}
		};
		this.categoricalMetaDataTable = new JTable(categoricalTableModel) {
		    private static final long serialVersionUID = 1L;
			@Override
			public boolean isCellEditable(int row, int column) {
		        return column == 0 || super.isCellEditable(row, column);
		     }

			@Override
			public void setValueAt(Object aValue, int row, int column) {
				if (column != 0) {
					super.setValueAt(aValue, row, column);
					return;
				}
				MetaDataName md = (MetaDataName) this.getModel().getValueAt(row, 0);
				md.setDisplayedName((String) aValue);
			}
		};
		categoricalMetaDataTable.addMouseListener(mouseListener);
		categoricalMetaDataTable.getColumnModel().getColumn(0).setCellRenderer(firstCellRenderer);
		TableTransferHandler.initialiseForCopySelectAll(categoricalMetaDataTable, true);
		// Lets the user drag rows of the categorical table to reorder them; with INSERT_ROWS, a
		// drop lands between rows rather than on one.
		trth = new TableRowTransferHandler(categoricalMetaDataTable, categoricalTableModel);
		categoricalMetaDataTable.setDragEnabled(true);
		categoricalMetaDataTable.setDropMode(DropMode.INSERT_ROWS);
		categoricalMetaDataTable.setTransferHandler(trth);
		categoricalMetaDataTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && 2 == e.getClickCount()) {
					int vrow = categoricalMetaDataTable.rowAtPoint(e.getPoint());
					 if(vrow >= 0) {
						 boolean isChecked = categoricalTableModel.getChecked(vrow);
						 boolean newState = !isChecked;
						 // Here the consumer is notified before the model is updated, the reverse
						 // of the numeric table's order.
						 dataChartStateConsumer.accept(
								 categoricalTableModel.getMetaData(vrow).getMetaDataName(), 
								 newState);
						 categoricalTableModel.setChecked(vrow, newState);
					 }
				}
			}
		});
		
		// Keeps a copy of every numeric column in model order. The column model only holds the
		// visible columns, so this list is what lets hidden statistic columns be added back,
		// always in their first order.
		numericTableColumns.clear();
		TableColumnModel tcm = numericMetaDataTable.getColumnModel();
		int nColumns = tcm.getColumnCount();
		for (int c = 0; c < nColumns; ++c) {
			numericTableColumns.add(tcm.getColumn(c));
		}
		selectColumnsAction.putValue(Action.SMALL_ICON, new ColumnSelectionIcon());
		
		JPanel numericPanel = new JPanel(new BorderLayout());
		JScrollPane numericScrollPane = new JScrollPane(numericMetaDataTable,
		 		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
		 		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The column-selection button fills the top-right corner of the scroll pane, above the
		// vertical scroll bar, which is always shown so the corner stays visible.
		numericScrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, selectColumnsButton);
		
		numericPanel.add(numericScrollPane, BorderLayout.CENTER);
		numericPanel.add(help, BorderLayout.SOUTH);
		
		// Must run after the column snapshot above; hiding the non-basic columns first would leave
		// them out of the list and lose them for good.
		showBasicStatsColumns();
		
		JScrollPane categoricalPanel = new JScrollPane(categoricalMetaDataTable);
		
		
		numericPanel.setOpaque(true);
		categoricalPanel.setOpaque(true);
		
		this.metaDataTabbedPane = new JTabbedPane();
		this.metaDataTabbedPane.addTab("Numeric", numericPanel);
		this.metaDataTabbedPane.addTab("Non-Numeric", categoricalPanel);
		this.add(metaDataTabbedPane, BorderLayout.CENTER);
	}



	/**
	 * A right click on a row offers to make its metadata the key of the file's markers or
	 * samples; the panel is repainted so the "(Primary Key)" label moves to it.
	 */
	private MouseListener createSetKeyMouseListener(Predicate<MetaDataName> metaDataNameIdentifierSetter) {
		// Shared by both tables; the source of each event tells which table was clicked.
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// BUTTON3 is the right mouse button.
				if (e.getButton() == MouseEvent.BUTTON3) {
					JTable source = (JTable) e.getSource();
					// The row is fixed when the menu opens, and the action reads its column-0
					// value only when the item is chosen.
					int row = source.rowAtPoint(e.getPoint());
					if (row < 0) {
						return;
					}
					JPopupMenu popupMenu = new JPopupMenu();
					// The label is lowercased in the menu text; a label of "Marker" gives "Set as
					// marker key".
					popupMenu.add(new JMenuItem(new AbstractAction("Set as " + label.toLowerCase() + " key") {
						private static final long serialVersionUID = 1L;
						@Override
						public void actionPerformed(ActionEvent ae) {
							MetaDataName metaDataName = (MetaDataName) source.getValueAt(row, 0);
							// The predicate returns true when the key was set; the repaint lets
							// renderers show the new key.
							if (metaDataNameIdentifierSetter.test(metaDataName)) {
								ViewerPanel.this.repaint();
							}
							else {
								JOptionPane.showMessageDialog(ViewerPanel.this, "Failed to set primary key");
							}
						}
					}));
					popupMenu.show(source, e.getX(), e.getY());
				}
			}
		};
	}

	protected abstract boolean isFocused();



	public JFrame getMainFrame() { return mainFrame; }
	public void setMainFrame(JFrame f) { this.mainFrame = f; }

	public void setMetaDataFilterProvider(MetaDataFilterProvider metaDataFilterProvider) {
	}

	private MetaDataFilterProvider metaDataFilterProvider;

	private final FloatTableCellRenderer floatRenderer = new FloatTableCellRenderer();
	private final List<TableColumn> numericTableColumns = new ArrayList<>();

	/**
	 * The popup is built on the first press and then reused for every later press.
	 */
	private final Action selectColumnsAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		JPopupMenu menu;
		@Override
		public void actionPerformed(ActionEvent e) {
			if (menu == null) {
				menu = new JPopupMenu();
				menu.add(new JMenuItem(new AbstractAction("All Stats") {
					private static final long serialVersionUID = 1L;
					@Override
					public void actionPerformed(ActionEvent e) {
						// Removing every column and adding them all back brings back hidden
						// statistics and also restores the first column order after the user has
						// dragged columns around.
						TableColumnModel tcm = numericMetaDataTable.getColumnModel();
						for (TableColumn tc : numericTableColumns) {
							tcm.removeColumn(tc);
						}
						for (TableColumn tc : numericTableColumns) {
							tcm.addColumn(tc);
						}
					}
				}));
				menu.add(new JMenuItem(new AbstractAction("Basic Stats") {
					private static final long serialVersionUID = 1L;
					@Override
					public void actionPerformed(ActionEvent e) {
						showBasicStatsColumns();
					}
				}));
			}
			// Shown at the button's top-left corner.
			menu.show(selectColumnsButton, 0, 0);
		}
	};

	private final JButton selectColumnsButton = new JButton(selectColumnsAction);
	private List<MetaDataFilter> metaDataFilters = Collections.emptyList();

	public MetaDataFilterProvider getMetaDataFilterProvider() {
		return metaDataFilterProvider;
	}

	/**
	 * Delegates to the numeric model; categorical metadata has no limits.
	 */
	public Map<MetaDataName, Float[]> getLimitsByName(BiPredicate<Float,Float> filter) {
		return numericTableModel.getLimitsByName(filter);
	}
	
	/**
	 * Rebuilds the visible numeric columns from the snapshot in its stored order. A column with no
	 * statistic, such as the name or check-box column, is always kept; a statistic column is kept
	 * only if it is marked basic.
	 */
	private void showBasicStatsColumns() {
		TableColumnModel tcm = numericMetaDataTable.getColumnModel();
		for (TableColumn tc : numericTableColumns) {
			tcm.removeColumn(tc);
		}
		for (TableColumn tc : numericTableColumns) {
			Statistic stat =  numericTableModel.getColumnStatistic(tc.getModelIndex());
			if (stat == null || stat.isBasicStat()) {
				tcm.addColumn(tc);
			}
		}

	}

	@Override
	public void graphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter) {
		// Both models get the same graph data and sort order; the secondary data and the selected
		// filter are not passed on.
		numericTableModel.graphDataUpdated(graphData, sortOrder);
		categoricalTableModel.graphDataUpdated(graphData, sortOrder);
	}

	@Override
	public Map<MetaDataName, TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames, Set<MetaDataName> categoricalMetaDataNames) {
		// A new map is built each call. If both models return the same name, the categorical entry
		// wins because it is put in last.
		Map<MetaDataName, TaskMeta> priorityMap = new HashMap<>();
		
		// Each model gets only its own name set: numeric names to the numeric model and
		// non-numeric names to the categorical one.
		Map<? extends MetaDataName, ? extends TaskMeta> numericPriorityMap = numericTableModel.notifyMetaDataNamesChanged(
				numericMetaDataNames);
		Map<? extends MetaDataName, ? extends TaskMeta> categoricalPriorityMap = categoricalTableModel.notifyMetaDataNamesChanged(
				categoricalMetaDataNames);
		
		priorityMap.putAll(numericPriorityMap);
		priorityMap.putAll(categoricalPriorityMap);
		
		return priorityMap;
	}

	@Override
	public void unfilteredMetaDataUpdated(MetaData metaData) {
		numericTableModel.unfilteredMetaDataUpdated(metaData);
		categoricalTableModel.unfilteredMetaDataUpdated(metaData);
	}

	@Override
	public void filteredMetaDataUpdated(MetaData metaData) {
		numericTableModel.filteredMetaDataUpdated(metaData);
		categoricalTableModel.filteredMetaDataUpdated(metaData);
	}

	/**
	 * The dialog appears only on the first failure of a name. Nothing here removes names from the
	 * set, so later failures of that name, from any of the three failure callbacks, only mark the
	 * error in both models.
	 */
	private void handleError(MetaDataName metaDataName, Exception e) {
		if(!erroronousMetaDataName.contains(metaDataName)) {
			MsgHandler.showThrowable(0, this, "Calculation error of " + label + " meta data: " + metaDataName, e);
		}
		erroronousMetaDataName.add(metaDataName);
		// Both models are told, since the panel does not track which table holds the name.
		numericTableModel.handleError(metaDataName);
		categoricalTableModel.handleError(metaDataName);
	}

	@Override
	public void unfilteredMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {
		handleError(metaDataName, e);

	}

	@Override
	public void filteredMetaDataFailed(MetaDataName metaDataName, Exception e) {
		handleError(metaDataName, e);
	}

	@Override
	public void graphDataUpdateFailed(MetaDataName metaDataName, Exception e) {
		handleError(metaDataName, e);
	}
	
	@Override
	public Map<MetaDataName, TaskMeta> notifyMetaDataFiltersChanged(List<MetaDataFilter> metaDataFilters, MetaDataFilter selectedFilter) {
		
		Map<MetaDataName, TaskMeta> priorityMap = new HashMap<>();
		
		Map<? extends MetaDataName, ? extends TaskMeta> numericPriorityMap = numericTableModel.notifyFiltersChanged();
		Map<? extends MetaDataName, ? extends TaskMeta> categoricalPriorityMap = categoricalTableModel.notifyFiltersChanged();
		
		priorityMap.putAll(numericPriorityMap);
		priorityMap.putAll(categoricalPriorityMap);
		
		return priorityMap;
	}
	
	@Override
	public void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedFilter) {
	}

	/**
	 * Clears the check boxes in both tables.
	 */
	public void uncheckAllMetaData() {
		numericTableModel.uncheckAll();
		categoricalTableModel.uncheckAll();
	}

}
