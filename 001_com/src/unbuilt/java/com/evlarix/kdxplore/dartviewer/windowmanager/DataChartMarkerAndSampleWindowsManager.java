/*
 * Connects metadata and filter events to chart panels for markers and samples, which are held in a
 * MarkerAndSampleWindowsManager. Showing a chart creates a MetaDataNameDataChartPanel, registers
 * it with that side's windows manager, and then asks that side's courier for its metadata. The
 * panel's provider later builds a numeric or categorical chart through getComponent, wiring user
 * edits to the side's MetaDataModifier. Graph-data results, failures and filter changes are
 * broadcast to every open panel of the matching side. The two DataChartWindowsManager factories
 * give callers a per-side view that can sync open charts to a requested set of names.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import com.evlarix.kdxplore.dartviewer.BaseWindowsManager;
import com.evlarix.kdxplore.dartviewer.DartviewMenu;
import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SNP_ViewerUIPanel;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.NumericDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MarkerDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatafilter.SampleDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatamanager.DualMarkerAndSampleFiltersChangedListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.DualMarkerAndSampleMetaDataChangeListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataCourier;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataPriority;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.awt.Window;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class DataChartMarkerAndSampleWindowsManager
		implements DualMarkerAndSampleMetaDataChangeListener, DualMarkerAndSampleFiltersChangedListener {

	private final MarkerAndSampleWindowsManager<DataChartPanel> markerAndSampleWindowsManager;

	private final MetaDataCourier markerMetaDataCourier;
	private final MetaDataCourier sampleMetaDataCourier;
	private final MetaDataModifier markerMetaDataModifier;
	private final MetaDataModifier sampleMetaDataModifier;
	private final SNP_ViewerUIPanel uiPanel;

	public DataChartMarkerAndSampleWindowsManager(Runnable rebuildGrid, SNP_ViewerUIPanel uiPanel, MetaDataCourier markerMetaDataCourier, MetaDataCourier sampleMetaDataCourier, MetaDataModifier markerMetaDataModifier, MetaDataModifier sampleMetaDataModifier) {
		// The anonymous subclass runs the metadata-window hook before the inherited close, so a
		// subclass that overrides the hook closes its windows before the managers are emptied and
		// the grid is rebuilt.
		markerAndSampleWindowsManager = new MarkerAndSampleWindowsManager<DataChartPanel>(rebuildGrid, uiPanel) {

			@Override
			public void closeAllWindows() {
				closeMetaDataWindowsAllWindows();
				super.closeAllWindows();
			}
		};

		this.markerMetaDataCourier = markerMetaDataCourier;
		this.sampleMetaDataCourier = sampleMetaDataCourier;
		this.markerMetaDataModifier = markerMetaDataModifier;
		this.sampleMetaDataModifier = sampleMetaDataModifier;
		this.uiPanel = uiPanel;
	}

	protected void closeMetaDataWindowsAllWindows() {
	}

	/**
	 * Shows or hides one chart on the given side; isShow must not be null because it is unboxed.
	 * Showing a name that already has a panel does nothing, so no second request is sent; hiding
	 * passes straight to removePanel.
	 */
	private void showDataChart(Boolean isShow, BaseWindowsManager<MetaDataName, DataChartPanel> windowsManager, MetaDataName metaDataName, Runnable request,
			Supplier<DataChartPanel> dataChartPanelSupplier) {
		DataChartPanel panel = windowsManager.getPanel(metaDataName);

		if (isShow) {
			if (panel == null) {
				panel = dataChartPanelSupplier.get();

				// The panel is registered before the request runs, because graph-data replies are
				// delivered only to panels the windows manager already holds.
				windowsManager.addPanel(panel, metaDataName, e -> null);

				request.run();
			}
		} else {
			windowsManager.removePanel(metaDataName);
		}
	}

	/**
	 * Builds the chart for one metadata result: numeric metadata yields a NumericDataChartPanel
	 * and any other kind a CategoricalDataChartPanel. Each gets callbacks that forward user edits
	 * to metaDataModifier and return its result.
	 */
	private DataChart getComponent(MetaDataName metaDataName, GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter, MetaDataModifier metaDataModifier,
			Pair<Color, Color> scatterFill, DataChart previousMataChart) {
		final MetaData metaData = graphData.getMetaData();
		final DataChart dataChart;
		if (metaData.isNumeric()) {
			// Defaults come from the sort order, with no limit value; a numeric comparand for this
			// same name in the selected filter overrides both. For example, a comparand on this
			// name holding 0.5 opens the chart with limit 0.5 and the comparand's own filter type.
			FilterType filterType = sortOrder.filterType;
			Float limitValue = null;

			if (selectedFilter != null) {
				// findAny picks an arbitrary match if the filter holds several comparands for this
				// name; a non-numeric match leaves the defaults in place.
				Optional<MetaDataComparand> findAny = selectedFilter.getMetaDataComparands().stream().filter(ee -> ee.metaDataName.equals(metaDataName)).findAny();
				if (findAny.isPresent()) {
					MetaDataComparand comparand = findAny.get();
					if (comparand instanceof NumericComparand) {
						NumericComparand numericComparand = (NumericComparand) comparand;
						filterType = numericComparand.filterType;
						limitValue = numericComparand.floatValue;
					}
				}
			}

			dataChart = new NumericDataChartPanel(graphData, secondaryGraphData, sortOrder, filterType, limitValue, new NumericDataChartPanel.Interaction() {
				@Override
				public boolean limitValueRemoved(MetaDataName metaDataName) {
					return metaDataModifier.limitValueRemoved(metaDataName);
				}

				@Override
				public boolean limitValueChanged(MetaDataName metaDataName, float limitValue, FilterType filterType) {
					return metaDataModifier.limitValueChanged(metaDataName, limitValue, filterType);
				}
			}, scatterFill, selectedFilter, uiPanel.getMarkerFile());
		} else {
			dataChart = new CategoricalDataChartPanel(graphData, new CategoricalDataChartPanel.Interaction() {
				@Override
				public boolean setExcluded(MetaDataName metaDataName, Set<String> excluded) {
					return metaDataModifier.setExcluded(metaDataName, excluded);
				}
			}, selectedFilter);
		}

		// Copying the previous chart's tab index keeps the user on the same tab when the chart is
		// replaced.
		if (previousMataChart != null) {
			dataChart.setTabIndex(previousMataChart.getTabIndex());
		}

		return dataChart;
	}

	/**
	 * Requests marker metadata at the highest priority in descending order, matching the DESC
	 * order the new panel starts with. The provider ties each built chart to the marker modifier
	 * and the marker scatter fill.
	 */
	public void showMarkerDataChart(final MetaDataName metaDataName, Boolean isShow) {
		showDataChart(isShow, getMarkerWindowsManager(), metaDataName,
				() -> markerMetaDataCourier.requestMetaData(metaDataName, () -> MetaDataPriority.HIGHEST, false, false, SortOrder.DESC),
				() -> new MetaDataNameDataChartPanel(metaDataName, SortOrder.DESC, new MetaDataNameDataChartPanel.DataChartProvider() {
					@Override
					public DataChart createMetaDataChart(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter,
							DataChart previousMataChart) {
						return getComponent(metaDataName, graphData, secondaryGraphData, sortOrder, selectedFilter, markerMetaDataModifier, MarkerDataFilterProvider.SCATTER_FILL,
								previousMataChart);
					}
				}));
	}

	/**
	 * Mirror of showMarkerDataChart on the sample side, using the sample courier, modifier and
	 * scatter fill.
	 */
	public void showSampleDataChart(final MetaDataName metaDataName, Boolean isShow) {
		showDataChart(isShow, getSampleWindowsManager(), metaDataName,
				() -> sampleMetaDataCourier.requestMetaData(metaDataName, () -> MetaDataPriority.HIGHEST, false, false, SortOrder.DESC),
				() -> new MetaDataNameDataChartPanel(metaDataName, SortOrder.DESC, new MetaDataNameDataChartPanel.DataChartProvider() {
					@Override
					public DataChart createMetaDataChart(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter,
							DataChart previousMataChart) {
						return getComponent(metaDataName, graphData, secondaryGraphData, sortOrder, selectedFilter, sampleMetaDataModifier, SampleDataFilterProvider.SCATTER_FILL,
								previousMataChart);
					}
				}));
	}

	private BaseWindowsManager<MetaDataName, DataChartPanel> getSampleWindowsManager() {
		return markerAndSampleWindowsManager.getSamplesWindowsManager();
	}

	private BaseWindowsManager<MetaDataName, DataChartPanel> getMarkerWindowsManager() {
		return markerAndSampleWindowsManager.getMarkersWindowsManager();
	}

	@Override
	public void markerGraphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter) {
		getMarkerWindowsManager().getPanels().forEach(e -> e.graphDataUpdated(graphData, secondaryGraphData, sortOrder, selectedFilter));
	}

	@Override
	public void sampleGraphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter) {
		getSampleWindowsManager().getPanels().forEach(e -> e.graphDataUpdated(graphData, secondaryGraphData, sortOrder, selectedFilter));
	}

	public DartviewMenu getMenus() {
		return markerAndSampleWindowsManager.getMenus();
	}

	public void closeAllWindows() {
		markerAndSampleWindowsManager.closeAllWindows();
	}

	/**
	 * Lists marker panels before sample panels, in a fresh list.
	 */
	public List<DataChartPanel> getPanels() {
		return markerAndSampleWindowsManager.getPanels();
	}

	public void addWindow(Window window, String title) {
		markerAndSampleWindowsManager.addWindow(window, title);
	}

	/**
	 * Keeps only MetaDataNameDataChartPanel instances, because the sync below reads
	 * getMetaDataName from that subclass.
	 */
	private static List<MetaDataNameDataChartPanel> getMetaDataNameChartPanels(BaseWindowsManager<MetaDataName, DataChartPanel> windowsManager) {
		return windowsManager.getPanels().stream().filter(e -> e instanceof MetaDataNameDataChartPanel).map(e -> (MetaDataNameDataChartPanel) e).collect(Collectors.toList());
	}

	public DataChartWindowsManager createMarkerWindowsManager() {
		return new DataChartWindowsManager() {
			@Override
			public void showDataChart(MetaDataName metaDataName, Boolean isShow) {
				DataChartMarkerAndSampleWindowsManager.this.showMarkerDataChart(metaDataName, isShow);
			}

			@Override
			public void setVisibleDataCharts(Set<MetaDataName> metaDataNames) {
				Set<MetaDataName> existingMetaDataNames = getMetaDataNameChartPanels(getMarkerWindowsManager()).stream().map(chart -> chart.getMetaDataName()).collect(Collectors.toSet());
				Set<MetaDataName> metaDataNamesToRemove = existingMetaDataNames.stream().filter(metaDataName -> !metaDataNames.contains(metaDataName)).collect(Collectors.toSet());
				metaDataNamesToRemove.forEach(metaDataName -> showDataChart(metaDataName, false));
				Set<MetaDataName> metaDataNamesToAdd = metaDataNames.stream().filter(metaDataName -> !existingMetaDataNames.contains(metaDataName)).collect(Collectors.toSet());
				metaDataNamesToAdd.forEach(metaDataName -> showDataChart(metaDataName, true));
			}
		};
	}

	public DataChartWindowsManager createSampleWindowsManager() {
		return new DataChartWindowsManager() {
			@Override
			public void showDataChart(MetaDataName metaDataName, Boolean isShow) {
				DataChartMarkerAndSampleWindowsManager.this.showSampleDataChart(metaDataName, isShow);
			}

			@Override
			public void setVisibleDataCharts(Set<MetaDataName> metaDataNames) {
				Set<MetaDataName> existingMetaDataNames = getMetaDataNameChartPanels(getSampleWindowsManager()).stream().map(chart -> chart.getMetaDataName()).collect(Collectors.toSet());
				Set<MetaDataName> metaDataNamesToRemove = existingMetaDataNames.stream().filter(metaDataName -> !metaDataNames.contains(metaDataName)).collect(Collectors.toSet());
				metaDataNamesToRemove.forEach(metaDataName -> showDataChart(metaDataName, false));
				Set<MetaDataName> metaDataNamesToAdd = metaDataNames.stream().filter(metaDataName -> !existingMetaDataNames.contains(metaDataName)).collect(Collectors.toSet());
				metaDataNamesToAdd.forEach(metaDataName -> showDataChart(metaDataName, true));
			}
		};
	}

	/**
	 * Returning null here and in the sample variant supplies no task metadata to the caller.
	 */
	@Override
	public Map<MetaDataName, TaskMeta> notifyMarkerMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames, Set<MetaDataName> categoricalMetaDataNames) {
		return null;
	}

	@Override
	public Map<MetaDataName, TaskMeta> notifySampleMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames, Set<MetaDataName> categoricalMetaDataNames) {
		return null;
	}

	/**
	 * Raw metadata updates and their failures are ignored here; only the graph-data events reach
	 * the panels.
	 */
	@Override
	public void unfilteredMarkerMetaDataUpdated(MetaData metaData) {
	}

	@Override
	public void unfilteredSampleMetaDataUpdated(MetaData metaData) {
	}

	@Override
	public void filteredMarkerMetaDataUpdated(MetaData metaData) {
	}

	@Override
	public void filteredSampleMetaDataUpdated(MetaData metaData) {
	}

	@Override
	public void unfilteredMarkerMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {
	}

	@Override
	public void filteredMarkerMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {
	}

	@Override
	public void markerGraphDataUpdateFailed(MetaDataName metaDataName, Exception ex) {
		// Every open marker panel receives the failure together with the failing name, not just
		// the panel that asked for it.
		getMarkerWindowsManager().getPanels().forEach(e -> e.graphDataUpdateFailed(metaDataName, ex));
	}

	@Override
	public void unfilteredSampleMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {
	}

	@Override
	public void filteredSampleMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {
	}

	@Override
	public void sampleGraphDataUpdateFailed(MetaDataName metaDataName, Exception ex) {
		getSampleWindowsManager().getPanels().forEach(e -> e.graphDataUpdateFailed(metaDataName, ex));
	}

	@Override
	public Pair<Map<MetaDataName, TaskMeta>, Map<MetaDataName, TaskMeta>> notifyFiltersChanged(List<MetaDataFilter> markerMetaDataFilters, MetaDataFilter markerSelectedFilter,
			List<MetaDataFilter> sampleMetaDataFilters, MetaDataFilter sampleSelectedFilter) {
		// Each side's panels get only their own side's filter list and selected filter.
		getMarkerWindowsManager().getPanels().forEach(e -> e.notifyMetaDataFiltersChanged(markerMetaDataFilters, markerSelectedFilter));
		getSampleWindowsManager().getPanels().forEach(e -> e.notifyMetaDataFiltersChanged(sampleMetaDataFilters, sampleSelectedFilter));

		return null;
	}

	@Override
	public void notifySelectedMetaDataFilterChanged(MetaDataFilter markerSelectedFilter, MetaDataFilter sampleSelectedFilter) {
		getMarkerWindowsManager().getPanels().forEach(e -> e.notifySelectedMetaDataFilterChanged(markerSelectedFilter));
		getSampleWindowsManager().getPanels().forEach(e -> e.notifySelectedMetaDataFilterChanged(sampleSelectedFilter));
	}

}
