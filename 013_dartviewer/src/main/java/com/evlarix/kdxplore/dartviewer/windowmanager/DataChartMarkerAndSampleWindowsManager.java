/*
 * Keeps two groups of chart windows inside one MarkerAndSampleWindowsManager: one group keyed by
 * marker metadata names and one by sample metadata names. Opening a chart registers a
 * MetaDataNameDataChartPanel and asks the matching courier for that name's data at highest
 * priority in descending order. Graph-data, failure and filter events that arrive through the two
 * listener interfaces are then passed to the open panels of the matching side. Each panel builds
 * its inner chart through getComponent, which picks a numeric or categorical chart and sends the
 * user's edits to the marker or sample MetaDataModifier.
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

public class DataChartMarkerAndSampleWindowsManager implements DualMarkerAndSampleMetaDataChangeListener, DualMarkerAndSampleFiltersChangedListener {

	/**
	 * Built as an anonymous subclass so that closing all windows first runs
	 * closeMetaDataWindowsAllWindows.
	 */
	private final MarkerAndSampleWindowsManager<DataChartPanel> markerAndSampleWindowsManager;

	private final MetaDataCourier markerMetaDataCourier;
	private final MetaDataCourier sampleMetaDataCourier;
	private final MetaDataModifier markerMetaDataModifier;
	private final MetaDataModifier sampleMetaDataModifier;
	private final SNP_ViewerUIPanel uiPanel;

	public DataChartMarkerAndSampleWindowsManager(Runnable rebuildGrid,
			SNP_ViewerUIPanel uiPanel,
			MetaDataCourier markerMetaDataCourier, MetaDataCourier sampleMetaDataCourier,
			MetaDataModifier markerMetaDataModifier, MetaDataModifier sampleMetaDataModifier) {
		this.markerAndSampleWindowsManager = new MarkerAndSampleWindowsManager<DataChartPanel>(rebuildGrid, uiPanel) {
			@Override
			public void closeAllWindows() {
				// The hook runs before the base class closes its windows, so an override still
				// sees the panels open.
				DataChartMarkerAndSampleWindowsManager.this.closeMetaDataWindowsAllWindows();
				super.closeAllWindows();
			}
		};
		this.markerMetaDataCourier = markerMetaDataCourier;
		this.sampleMetaDataCourier = sampleMetaDataCourier;
		this.markerMetaDataModifier = markerMetaDataModifier;
		this.sampleMetaDataModifier = sampleMetaDataModifier;
		this.uiPanel = uiPanel;
	}

	/**
	 * Empty here; a subclass can override it to act just before every window is closed.
	 */
	protected void closeMetaDataWindowsAllWindows() {
	}

	/**
	 * A panel is created only when none is registered under the name, so showing an open chart
	 * again neither rebuilds it nor requests data again. Hiding removes the panel whether or not
	 * one exists. isShow must not be null, because it is unboxed.
	 */
	private void showDataChart(Boolean isShow, BaseWindowsManager<MetaDataName, DataChartPanel> windowsManager, MetaDataName metaDataName, Runnable request, Supplier<DataChartPanel> dataChartPanelSupplier) {
		DataChartPanel panel = windowsManager.getPanel(metaDataName);
		if (isShow) {
			if (panel == null) {
				panel = dataChartPanelSupplier.get();
				windowsManager.addPanel(panel, metaDataName, e -> null);
				// The panel is added before the request runs, so graph data sent in reply through
				// markerGraphDataUpdated or sampleGraphDataUpdated finds it among getPanels.
				request.run();
			}
		} else {
			windowsManager.removePanel(metaDataName);
		}
	}

	/**
	 * Chooses the chart kind from the metadata itself: numeric data gets a NumericDataChartPanel,
	 * and anything else gets a CategoricalDataChartPanel. The modifier and scatter fill passed in
	 * decide whether edits and colours belong to the marker side or the sample side.
	 */
	private DataChart getComponent(MetaDataName metaDataName, GraphData graphData,
			GraphData secondaryGraphData, SortOrder sortOrder,
			MetaDataFilter selectedFilter, MetaDataModifier metaDataModifier, Pair<Color, Color> scatterFill,
			DataChart previousMataChart) {
		MetaData metaData = graphData.getMetaData();
		DataChart dataChart;
		if (metaData.isNumeric()) {
			// The sort order's filter type is the default and is kept unless the selected filter
			// holds a numeric comparand for this name.
			FilterType filterType = sortOrder.filterType;
			Float limitValue = null;
			if (selectedFilter != null) {
				// Only comparands for this chart's name count. If several match, findAny may
				// return any one of them.
				Optional<MetaDataComparand> findAny = selectedFilter.getMetaDataComparands().stream()
						.filter(ee -> ee.metaDataName.equals(metaDataName)).findAny();
				if (findAny.isPresent()) {
					MetaDataComparand comparand = findAny.get();
					if (comparand instanceof NumericComparand) {
						NumericComparand numericComparand = (NumericComparand) comparand;
						// For example, a matching NumericComparand with floatValue 0.8 opens the
						// chart with limit 0.8 and that comparand's filter type. With no selected
						// filter, or with a comparand of another kind, the limit stays null.
						filterType = numericComparand.filterType;
						limitValue = numericComparand.floatValue;
					}
				}
			}
			// Limit edits made in the chart are forwarded to the modifier under the chart's name,
			// and the modifier's boolean result is returned unchanged.
			dataChart = new NumericDataChartPanel(graphData, secondaryGraphData, sortOrder, filterType, limitValue,
					new NumericDataChartPanel.Interaction() {

				@Override
				public boolean limitValueRemoved(MetaDataName metaDataName) {
					return metaDataModifier.limitValueRemoved(metaDataName);
				}

				@Override
				public boolean limitValueChanged(MetaDataName metaDataName,
						float limitValue, FilterType filterType) {
					return metaDataModifier.limitValueChanged(metaDataName, limitValue, filterType);
				}
			}, scatterFill, selectedFilter, uiPanel.getMarkerData());
		} else {
			// Exclusion edits on categories go to the modifier as the full set of excluded values
			// for this name.
			dataChart = new CategoricalDataChartPanel(graphData,
					new CategoricalDataChartPanel.Interaction() {

				@Override
				public boolean setExcluded(MetaDataName metaDataName, Set<String> excluded) {
					return metaDataModifier.setExcluded(metaDataName, excluded);
				}
			}, selectedFilter);
		}
		// When a chart is rebuilt for new data, it keeps the tab the user had open; on the first
		// build there is no previous chart.
		if (previousMataChart != null) {
			dataChart.setTabIndex(previousMataChart.getTabIndex());
		}
		return dataChart;
	}

	/**
	 * The panel and its data request both start in descending order. The provider captures
	 * metaDataName, so each rebuilt chart keeps its own name, the marker modifier and the marker
	 * scatter fill.
	 */
	public void showMarkerDataChart(MetaDataName metaDataName, Boolean isShow) {
		showDataChart(isShow, getMarkerWindowsManager(), metaDataName,
				() -> markerMetaDataCourier.requestMetaData(metaDataName, MetaDataPriority.HIGHEST, false, false, SortOrder.DESC),
				() -> new MetaDataNameDataChartPanel(metaDataName, SortOrder.DESC, new MetaDataNameDataChartPanel.DataChartProvider() {

					@Override
					public DataChart createMetaDataChart(GraphData graphData,
							GraphData secondaryGraphData, SortOrder sortOrder,
							MetaDataFilter selectedFilter, DataChart previousMataChart) {
						return getComponent(metaDataName, graphData, secondaryGraphData,
								sortOrder, selectedFilter, markerMetaDataModifier, MarkerDataFilterProvider.SCATTER_FILL, previousMataChart);
					}
				}));
	}

	/**
	 * Mirrors showMarkerDataChart, but uses the sample courier, the sample modifier and the sample
	 * scatter fill.
	 */
	public void showSampleDataChart(MetaDataName metaDataName, Boolean isShow) {
		showDataChart(isShow, getSampleWindowsManager(), metaDataName,
				() -> sampleMetaDataCourier.requestMetaData(metaDataName, MetaDataPriority.HIGHEST, false, false, SortOrder.DESC),
				() -> new MetaDataNameDataChartPanel(metaDataName, SortOrder.DESC, new MetaDataNameDataChartPanel.DataChartProvider() {

					@Override
					public DataChart createMetaDataChart(GraphData graphData,
							GraphData secondaryGraphData, SortOrder sortOrder,
							MetaDataFilter selectedFilter, DataChart previousMataChart) {
						return getComponent(metaDataName, graphData, secondaryGraphData,
								sortOrder, selectedFilter, sampleMetaDataModifier, SampleDataFilterProvider.SCATTER_FILL, previousMataChart);
					}
				}));
	}

	private BaseWindowsManager<MetaDataName, DataChartPanel> getSampleWindowsManager() {
		return this.markerAndSampleWindowsManager.getSamplesWindowsManager();
	}

	private BaseWindowsManager<MetaDataName, DataChartPanel> getMarkerWindowsManager() {
		return this.markerAndSampleWindowsManager.getMarkersWindowsManager();
	}

	/**
	 * Every open marker panel receives the update, and no name check is made here.
	 */
	@Override
	public void markerGraphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter) {
		getMarkerWindowsManager().getPanels().forEach(e -> e.graphDataUpdated(graphData, secondaryGraphData, sortOrder, selectedFilter));
	}

	@Override
	public void sampleGraphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter) {
		getSampleWindowsManager().getPanels().forEach(e -> e.graphDataUpdated(graphData, secondaryGraphData, sortOrder, selectedFilter));
	}

	public DartviewMenu getMenus() {
		return this.markerAndSampleWindowsManager.getMenus();
	}

	public void closeAllWindows() {
		this.markerAndSampleWindowsManager.closeAllWindows();
	}

	public List<DataChartPanel> getPanels() {
		return this.markerAndSampleWindowsManager.getPanels();
	}

	public void addWindow(Window window, String title) {
		this.markerAndSampleWindowsManager.addWindow(window, title);
	}

	/**
	 * Changes to the set of names are not tracked by this class, so it returns no tasks.
	 */
	@Override
	public Map<MetaDataName, TaskMeta> notifyMarkerMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames,
			Set<MetaDataName> categoricalMetaDataNames) {
		return null;
	}

	@Override
	public Map<MetaDataName, TaskMeta> notifySampleMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames,
			Set<MetaDataName> categoricalMetaDataNames) {
		return null;
	}

	/**
	 * Metadata update events are not acted on here; charts change only through the graph-data and
	 * filter events.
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

	/**
	 * The failure goes to every open marker panel along with the failing name.
	 */
	@Override
	public void markerGraphDataUpdateFailed(MetaDataName metaDataName, Exception ex) {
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

	/**
	 * Each side receives only its own filter list and selected filter, and no tasks are returned
	 * to the caller.
	 */
	@Override
	public Pair<Map<MetaDataName, TaskMeta>, Map<MetaDataName, TaskMeta>> notifyFiltersChanged(
			List<MetaDataFilter> markerMetaDataFilters, MetaDataFilter markerSelectedFilter,
			List<MetaDataFilter> sampleMetaDataFilters, MetaDataFilter sampleSelectedFilter) {
		getMarkerWindowsManager().getPanels().forEach(e -> e.notifyMetaDataFiltersChanged(markerMetaDataFilters, markerSelectedFilter));
		getSampleWindowsManager().getPanels().forEach(e -> e.notifyMetaDataFiltersChanged(sampleMetaDataFilters, sampleSelectedFilter));
		return null;
	}
	
	/**
	 * Marker panels are told first and sample panels second, each with the filter for its own
	 * side.
	 */
	@Override
	public void notifySelectedMetaDataFilterChanged(MetaDataFilter markerSelectedFilter,
			MetaDataFilter sampleSelectedFilter) {
		getMarkerWindowsManager().getPanels().forEach(e -> e.notifySelectedMetaDataFilterChanged(markerSelectedFilter));
		getSampleWindowsManager().getPanels().forEach(e -> e.notifySelectedMetaDataFilterChanged(sampleSelectedFilter));		
	}

	/**
	 * Keeps only MetaDataNameDataChartPanel instances, because only they report a metadata name;
	 * any other panel type is skipped.
	 */
	private static List<MetaDataNameDataChartPanel> getMetaDataNameChartPanels(BaseWindowsManager<MetaDataName, DataChartPanel> windowsManager) {
		return windowsManager.getPanels().stream()
				.filter(e -> e instanceof MetaDataNameDataChartPanel)
				.map(e -> (MetaDataNameDataChartPanel) e)
				.collect(Collectors.toList());
	}

	/**
	 * Each call returns a new view, and every view acts on the same marker window group, so views
	 * made earlier stay in sync.
	 */
	public DataChartWindowsManager createMarkerWindowsManager() {
		return new DataChartWindowsManager() {
			
			@Override
			public void showDataChart(MetaDataName metaDataName, Boolean isShow) {
				DataChartMarkerAndSampleWindowsManager.this.showMarkerDataChart(metaDataName, isShow);
			}

			@Override
			public void setVisibleDataCharts(Set<MetaDataName> metaDataNames) {
				// Brings the open charts in line with the wanted set. For example, with {A, B}
				// open and {B, C} wanted, A is closed, C is opened and requested, and B is left as
				// it is. An empty set closes every named chart.
				Set<MetaDataName> existingMetaDataNames = getMetaDataNameChartPanels(getMarkerWindowsManager()).stream()
					.map(chart -> chart.getMetaDataName())
					.collect(Collectors.toSet());
				Set<MetaDataName> metaDataNamesToRemove = existingMetaDataNames.stream()
						.filter(metaDataName -> ! metaDataNames.contains(metaDataName))
						.collect(Collectors.toSet());
				// Removals run before additions. The existing set is computed once, so the
				// additions are judged against the charts that were open at the start.
				metaDataNamesToRemove.forEach(metaDataName -> showDataChart(metaDataName, false));
				Set<MetaDataName> metaDataNamesToAdd = metaDataNames.stream()
						.filter(metaDataName -> ! existingMetaDataNames.contains(metaDataName))
						.collect(Collectors.toSet());
				metaDataNamesToAdd.forEach(metaDataName -> showDataChart(metaDataName, true));
			}
		};
	}
	
	/**
	 * Same as the marker view, but it shows sample charts and reconciles them against the sample
	 * window group.
	 */
	public DataChartWindowsManager createSampleWindowsManager() {
		return new DataChartWindowsManager() {
			
			@Override
			public void showDataChart(MetaDataName metaDataName, Boolean isShow) {
				DataChartMarkerAndSampleWindowsManager.this.showSampleDataChart(metaDataName, isShow);
			}

			@Override
			public void setVisibleDataCharts(Set<MetaDataName> metaDataNames) {
				// Uses the same reconciliation as the marker view. For example, with {X} open and
				// {} wanted, only X is closed.
				Set<MetaDataName> existingMetaDataNames = getMetaDataNameChartPanels(getSampleWindowsManager()).stream()
					.map(chart -> chart.getMetaDataName())
					.collect(Collectors.toSet());
				Set<MetaDataName> metaDataNamesToRemove = existingMetaDataNames.stream()
						.filter(metaDataName -> ! metaDataNames.contains(metaDataName))
						.collect(Collectors.toSet());
				metaDataNamesToRemove.forEach(metaDataName -> showDataChart(metaDataName, false));
				Set<MetaDataName> metaDataNamesToAdd = metaDataNames.stream()
						.filter(metaDataName -> ! existingMetaDataNames.contains(metaDataName))
						.collect(Collectors.toSet());
				metaDataNamesToAdd.forEach(metaDataName -> showDataChart(metaDataName, true));
			}
		};
	}
}
