/*
 * Exposes the sample side of a marker file to the metadata-filter framework, drawing its counts,
 * numeric metadata names, original metadata and graph data from the wrapped marker data. Graph
 * data comes from the entries that getIncluded returns for both dimensions' filters, ordered by
 * the requested sort order and then graphed for one metadata. Scatter points use the window
 * manager's sample colours, and no post comparands are offered.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.comparands.PostComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.windowmanager.MarkerAndSampleWindowsManager;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SampleDataFilterProvider
    extends MarkerFileMetaDataFilterProvider
{
    /**
     * Primary and secondary sample colours, shared by every instance.
     */
    public static final Pair<Color,Color> SCATTER_FILL =
            Pair.of(MarkerAndSampleWindowsManager.SAMPLE_COLOR,
                    MarkerAndSampleWindowsManager.SECONDARY_SAMPLE_COLOR);

    public SampleDataFilterProvider(MarkerData<?, ?> markerFile) {
        super(markerFile);
    }
    
    @Override
    public int getDataCount() {
        // With no marker file the provider reports zero samples instead of failing.
        return markerFile != null ? markerFile.getSampleCount() : 0;
    }

    @Override
    public int getMetaDataCount() {
        return markerFile != null ? markerFile.getSampleMetaDataCount() : 0;
    }

    @Override
    public GraphData createGraphData(MetaData metaData, 
            List<Pair<MetaData, SortOrder>> metaDataSortOrder, 
            List<MetaDataFilter> useFilters, 
            List<MetaDataFilter> otherDimensionUseFilters)
    {
        // The other dimension's filters are passed to getIncluded before this one's, with null as
        // the third argument; an empty list fills the second argument of
        // createOrderedMarkerAndSample.
        return markerFile.createSampleGraphData(metaData, markerFile.createOrderedMarkerAndSample(
                markerFile.getIncluded(otherDimensionUseFilters, useFilters, null), Collections.emptyList(), metaDataSortOrder));
    }

    @Override
    public String getName() {
        return "sample";
    }
    @Override
    public GraphData createGraphData(MetaData graphingMetaData, 
            List<MetaDataFilter> useFilters,
            List<MetaDataFilter> otherDimensionUseFilters)
    {
        // Delegates with an empty sort order, so the included samples are graphed without sort
        // keys.
        return createGraphData(graphingMetaData, Collections.emptyList(), 
                useFilters, otherDimensionUseFilters);
    }

    @Override
    public Pair<Color, Color> getScatterFill() {
        return SCATTER_FILL;
    }
    
    @Override
    public Collection<MetaDataName> getNumericalMetaDataNames() {
        return markerFile.getNumericSampleMetaDataNames();
    }

    @Override
    public MetaData getOrigionalMetaData(MetaDataName metaDataName) {
        return markerFile.getOrigionalSampleMetaData(metaDataName);
    }
    
    /**
     * Samples have no post comparands, enabled or disabled.
     */
    @Override
    public List<PostComparand> getEnabledPostComparands() {
        return Collections.emptyList();
    }
    
    @Override
    public List<PostComparand> getDisabledPostComparands() {
        return Collections.emptyList();
    }
}
