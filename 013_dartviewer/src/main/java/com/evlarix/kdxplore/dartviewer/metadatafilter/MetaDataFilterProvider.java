/*
 * Describes the view of one dimension that the filter views read. It gives the counts, names and
 * colours, the graph data built from a meta data column with this dimension's and the other
 * dimension's filters, and the post comparands split into enabled and disabled lists.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.comparands.PostComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

/**
 * Gives the filter views one dimension (markers or samples) of a {@link MarkerData}: its counts,
 * meta data, graphs and the post comparands offered for it.
 */
public interface MetaDataFilterProvider {

    MarkerData<?, ?> getMarkerFile();

    MarkerType getMarkerType();

    int getDataCount();

    int getMetaDataCount();

    /**
     * This overload also takes a list of meta data and sort order pairs; the one below takes no
     * sort order list.
     */
    GraphData createGraphData(MetaData metaData, List<Pair<MetaData, SortOrder>> metaDataSortOrder,
            List<MetaDataFilter> useFilters, List<MetaDataFilter> otherDimensionUseFilters);

    GraphData createGraphData(MetaData metaData, List<MetaDataFilter> useFilters,
            List<MetaDataFilter> otherDimensionUseFilters);

    String getName();

    Pair<Color, Color> getScatterFill();

    Collection<MetaDataName> getNumericalMetaDataNames();

    MetaData getOrigionalMetaData(MetaDataName metaDataName);

    List<PostComparand> getEnabledPostComparands();

    List<PostComparand> getDisabledPostComparands();
}
