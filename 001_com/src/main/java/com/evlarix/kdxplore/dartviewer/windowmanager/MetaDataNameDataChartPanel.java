/*
 * Shows one chart for a single metadata name and sort order, rebuilding it through the injected
 * DataChartProvider whenever matching graph data arrives. When the filters change, the current
 * chart is kept as previousMataChart and setApplyingNewFilters is called; the next rebuild hands
 * that chart to the provider. Selected-filter changes go straight to the live chart, and several
 * other listener callbacks do nothing.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.awt.CardLayout;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaDataNameDataChartPanel extends DataChartPanel {

    private static final long serialVersionUID = 1L;
    private final MetaDataName metaDataName;
    private final SortOrder sortOrder;
    private final DataChartProvider dataChartProvider;
    private DataChart dataChart = null;
    /**
     * Chart that was current at the last filter change, passed as previousChart on every rebuild;
     * it stays null until the first filter change.
     */
    private DataChart previousMataChart = null;

    public MetaDataNameDataChartPanel(MetaDataName metaDataName, SortOrder sortOrder, DataChartProvider dataChartProvider) {
        this.metaDataName = metaDataName;
        this.sortOrder = sortOrder;
        this.dataChartProvider = dataChartProvider;
    }

    public MetaDataName getMetaDataName() {
        return metaDataName;
    }

    @Override
    public void graphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter) {
        // Only data whose metadata name and sort order both match this panel's triggers a rebuild;
        // anything else is ignored.
        if (graphData.getMetaDataName().equals(getMetaDataName()) && sortOrder.equals(this.sortOrder)) {
            if (chartPanel.getComponentCount() > 0) {
                // The old chart is removed before the new one is added, so chartPanel holds at
                // most one chart.
                chartPanel.removeAll();
            }
            dataChart = dataChartProvider.createMetaDataChart(graphData, secondaryGraphData, sortOrder, selectedFilter, previousMataChart);
            chartPanel.add(dataChart);
            ((CardLayout) getLayout()).show(this, "Chart");
            repaint();
        }
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    @Override
    public Map<MetaDataName, TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames, Set<MetaDataName> categoricalMetaDataNames) {
        // Returns null rather than a map of tasks, so a change of names leads to no action here.
        return null;
    }

    @Override
    public void unfilteredMetaDataUpdated(MetaData metaData) {

    }

    @Override
    public void filteredMetaDataUpdated(MetaData metaData) {

    }

    @Override
    public void unfilteredMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {

    }

    @Override
    public void filteredMetaDataFailed(MetaDataName metaDataName, Exception e) {

    }

    @Override
    public void graphDataUpdateFailed(MetaDataName metaDataName, Exception e) {
        // Only failures for this panel's metadata name put it into the calculation-error state.
        if (metaDataName.equals(getMetaDataName()) && sortOrder.equals(sortOrder)) {
            setCalculationError();
        }
    }

    @Override
    public Map<MetaDataName, TaskMeta> notifyMetaDataFiltersChanged(List<MetaDataFilter> metaDataFilters, MetaDataFilter selectedMetaDataFilter) {
        // Keeps the chart built for the old filters so that the next matching graphDataUpdated can
        // hand it to the provider.
        previousMataChart = dataChart;
        setApplyingNewFilters();
        return null;
    }

    @Override
    public void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedFilter) {
        // No chart exists before the first matching graphDataUpdated, so until then the new
        // selection is dropped.
        if (dataChart != null) {
            dataChart.notifySelectedMetaDataFilterChanged(selectedFilter);
        }
    }

    @Override
    public void basicFilterStatsUpdated(FilterStats filterStats) {

    }

    /**
     * Builds the chart; the panel calls it once per matching graph-data update, and previousChart
     * may be null.
     */
    public interface DataChartProvider {

        public DataChart createMetaDataChart(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder, MetaDataFilter selectedFilter, DataChart previousChart);
    }

}
